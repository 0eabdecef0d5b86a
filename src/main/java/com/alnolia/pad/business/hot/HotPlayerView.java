/*
 * Wraps a VideoView in a small player with a loading overlay and a bottom bar that holds
 * play/pause, next and a progress bar. play resolves a media id to a URL through MediaServerProxy
 * and starts playback. pause and resume use the paused and pendingRefresh flags to choose between
 * continuing and reloading. A Handler shows the bar (message 101) and hides it (message 102), and
 * while the bar is shown a runnable refreshes the progress every second. A change reported by
 * HotDataManager stops playback and marks it for reload. The owner is told about missing sources,
 * completion, surface creation and next requests through PlayCallback.
 */
package com.alnolia.pad.business.hot;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnolia.mediaserver.MediaServerProxy;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.core.VideoView;
import com.cyvolio.player.media.Player;
import com.cyvolio.player.widget.LoadingView;

import java.util.Observable;
import java.util.Observer;

public class HotPlayerView extends RelativeLayout implements Observer {

	VideoView videoView;
	LoadingView loadingView;
	RelativeLayout bottomController;
	ImageView playButton;
	ImageView nextButton;
	ProgressBar progressBar;
	private final int hideDelayMillis = 1000;
	/**
	 * Once set, a tap no longer reveals the controls; play resets it.
	 */
	private boolean completed = false;
	private boolean paused = false;
	/**
	 * Set when HotDataManager reports new data, which makes resume reload the video instead of
	 * continuing it.
	 */
	private boolean pendingRefresh = false;
	private GestureDetector gestureDetector;
	private PlayCallback playCallback;
	private String videoTitle;
	private String videoSource;
	private String mediaId;

	public HotPlayerView(Context context) {
		super(context);
		initView(context);
	}

	public HotPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HotPlayerView(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Registered in every constructor and again on attach; removed when detached from the
		// window.
		HotDataManager.getInstance().addObserver(this);
		// java.util.Observable ignores a second addObserver for the same object, so the extra
		// registration on attach does not cause double updates.
		View view = inflate(context, R.layout.hot_player_view, this);
		videoView = (VideoView) view.findViewById(R.id.hot_player_view_video_view);
		loadingView = (LoadingView) view.findViewById(R.id.hot_player_view_loading_view);
		bottomController = (RelativeLayout) view
				.findViewById(R.id.hot_player_view_bottom_controller);
		playButton = (ImageView) view.findViewById(R.id.hot_player_iv_video_playback);
		nextButton = (ImageView) view.findViewById(R.id.hot_player_iv_video_next);
		progressBar = (ProgressBar) view.findViewById(R.id.hot_player_pb_video_progress);
		playButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);

		videoView.setOnCompletionListener(new Player.OnCompletionListener() {

			@Override
			public void onCompletion(Player vp) {
				// Recorded so that toggleControls leaves the bar hidden over the "finished"
				// overlay.
				completed = true;
				loadingView.setLoadingTip("播放完毕！");
				loadingView.show();
				if (playCallback != null) {
					playCallback.onCompletion();
				}
			}
		});
		videoView.setOnPreparingListener(new Player.OnPreparingListener() {

			@Override
			public void onPreparing(Player vp) {
			}
		});
		videoView.setOnPreparedListener(new Player.OnPreparedListener() {

			@Override
			public void onPrepared(Player playlistItemPlayer) {
				loadingView.hide();
				// Playback starts with the controls hidden. A tap brings them back.
				bottomController.setVisibility(View.GONE);
			}
		});
		videoView.setOnPlaybackBufferingUpdateListener(new Player.OnPlaybackBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(Player vp, int percent) {
			}
		});
		videoView.setOnSurfaceListener(new Player.OnSurfaceListener() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (playCallback != null) {
					playCallback.onSurfaceCreated();
				}
			}
		});
		// Only the single tap is used: it shows or hides the bottom bar.
		gestureDetector = new GestureDetector(getContext(),
				new GestureDetector.OnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						toggleControls();
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}
				});
	}

	/**
	 * Each call resets all three flags. When mediaId is empty, nothing is stopped or loaded and
	 * only onNoSource is reported. Otherwise the previous stream is stopped before the new path is
	 * set.
	 */
	public void play(String videoTitle, String videoSource, String mediaId) {
		this.completed = false;
		this.paused = false;
		this.pendingRefresh = false;
		this.videoTitle = videoTitle;
		this.videoSource = videoSource;
		this.mediaId = mediaId;
		if (!TextUtils.isEmpty(mediaId)) {
			String url = MediaServerProxy.instance().getPlayURI(mediaId)
					.toString();
			loadingView.setLoadingTitle(videoTitle);
			loadingView.setLoadingTip(getContext().getString(
					R.string.player_loading_tip));
			loadingView.show();
			videoView.stopPlayback();
			videoView.setVideoPath(url);
			videoView.start();
		} else {
			if (playCallback != null) {
				playCallback.onNoSource();
			}
		}
	}

	public void pause() {
		paused = true;
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	/**
	 * Does nothing while playing. It continues from the current position only after pause and with
	 * no data change since; in every other case it restarts through play with the last title,
	 * source and media id.
	 */
	public void resume() {
		if (!videoView.isPlaying()) {
			if (paused && !pendingRefresh) {
				videoView.start();
				paused = false;
			} else {
				play(videoTitle, videoSource, mediaId);
			}
		}
	}

	public void stop() {
		videoView.stopPlayback();
	}

	public void setPlayCallback(PlayCallback playCallback) {
		this.playCallback = playCallback;
	}

	private void startProgressUpdates() {
		handler.removeCallbacks(progressRunnable);
		handler.post(progressRunnable);
	}

	private void stopProgressUpdates() {
		handler.removeCallbacks(progressRunnable);
	}

	/**
	 * Pausing keeps the bar shown with no hide timer. Starting shows it and schedules it to hide.
	 */
	public void togglePlayPause() {
		if (videoView.isPlaying()) {
			videoView.pause();
			showControls(0);
		} else {
			videoView.start();
			showControls(3000);
		}
	}

	public void playNext() {
		if (playCallback != null) {
			playCallback.onNext();
		}
		// The bar is hidden even when no callback is set.
		hideControls();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true claims every touch, so the detector also receives the up events it needs
		// to recognise a tap.
		return true;
	}

	private void toggleControls() {
		// When the bar is visible, or playback has completed, a tap hides it instead.
		if (bottomController.getVisibility() != View.VISIBLE && !completed) {
			showControls(3000);
		} else {
			hideControls();
		}
	}

	// a positive delay schedules the controls to hide after a fixed 3 seconds
	private void showControls(int delay) {
		// Removing any pending 102 cancels an earlier hide timer, so each call restarts the
		// countdown.
		handler.sendEmptyMessage(101);
		handler.removeMessages(102);
		if (delay > 0) {
			handler.sendEmptyMessageDelayed(102, 3000);
		}
	}

	private void hideControls() {
		handler.sendEmptyMessage(102);
		// Clears a 101 that is still queued, so a show posted just before cannot undo this hide.
		handler.removeMessages(101);
	}

	private void updatePlayButtons() {
		if (videoView.isPlaying()) {
			playButton
					.setBackgroundResource(R.drawable.player_controller_video_pause_selector);
		} else {
			playButton
					.setBackgroundResource(R.drawable.player_controller_video_start_selector);
		}
		// With no callback, next stays enabled.
		if (playCallback != null && playCallback.isLastVideo()) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hot_player_iv_video_playback:
				togglePlayPause();
				break;
			case R.id.hot_player_iv_video_next:
				playNext();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		// The current stream is stopped at once. The flag sends the next resume into a full
		// reload.
		pendingRefresh = true;
		videoView.stopPlayback();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		HotDataManager.getInstance().addObserver(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering here keeps the shared HotDataManager from holding and updating a view that
		// is no longer on screen.
		HotDataManager.getInstance().deleteObserver(this);
		super.onDetachedFromWindow();
	}

	public interface PlayCallback {
		public void onNoSource();

		public void onCompletion();

		public void onSurfaceCreated();

		public void onNext();

		public boolean isLastVideo();
	}

	/**
	 * All changes to the bar's visibility go through this handler, so showing and hiding happen in
	 * the order the messages were queued.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				bottomController.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				// Progress updates run only while the bar is visible; message 102 stops them.
				startProgressUpdates();
				updatePlayButtons();
				break;
			case 102:
				bottomController.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stopProgressUpdates();
				break;
			default:
				break;
			}
		}

	};

	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			int duration = videoView.getDuration();
			int position = videoView.getCurrentPosition();
			progressBar.setMax(duration);
			progressBar.setProgress(position);
			// Reschedules itself every 1000 ms until stopProgressUpdates removes it.
			handler.postDelayed(this, 1000);
		}
	};
}
