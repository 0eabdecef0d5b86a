/*
 * Starts playback for a push message in one of two ways. For a long video, playMovie registers on
 * the greenrobot bus, starts a waiting thread and runs a detail task; the MoviePo event then
 * starts episode-list and recommendation tasks, whose events store results in static fields and
 * signal conditions on a shared lock. The waiting thread blocks on those conditions, unregisters,
 * and sends a message to a handler that launches the player with the stored movie, episodes and
 * recommendations. For a short video, playShortVideo runs one DataTask under a cancellable loading
 * dialog and launches the episode player from the parsed response.
 */
package com.alnolia.pad.mipush;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.cyvolio.kankan.pad.R;
import com.alnolia.pad.business.channel.shortvideo.ShortVideoUtil;
import com.alnolia.pad.business.detail.DetailViewPagerFragment;
import com.alnolia.pad.business.detail.po.DisplayLevelPo;
import com.alnolia.pad.business.detail.po.DisplayLevelTypeAdapter;
import com.alnolia.pad.business.detail.po.RecommendEvent;
import com.alnolia.pad.business.detail.task.EpisodeListDTask;
import com.alnolia.pad.business.detail.task.MovieDetailDTask;
import com.alnolia.pad.business.detail.task.RecommendDTask;
import com.alnolia.pad.business.detail.util.DetailErrorCode;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.TypeAdapterBinding;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.ToastUtil;
import com.cyvolio.player.helper.PlayerLauncher;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MiPushPlayVideo {
	int movieId = 0;
	int movieType = 0;
	private int productId = 0;
	static int episodeIndex = 0;

	static Context context;

	/**
	 * These are static so the static PlayVideoHandler can read them; each constructor call resets
	 * them.
	 */
	static MoviePo movie = null;
	static EpisodeListPo episodeList = null;
	static List<MoviePo> recommendMovies = null;
	DataTask dataTask;

	/**
	 * The lock guards the hand-off of episodeList and recommendMovies between the event callbacks
	 * and WaitLoadingPlayInfoThread; each Condition is signalled once its result is stored.
	 */
	ReentrantLock lock;
	Condition episodeLoaded;
	Condition recommendLoaded;

	/**
	 * Cancelling the loading dialog cancels the short-video DataTask and drops the reference.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (null != dataTask) {
				dataTask.cancel();
				dataTask = null;
			}
		}
	};

	private ProgressDialog loadingDialog;
	private boolean waitingForPlayInfo = false;
	private WaitLoadingPlayInfoThread waitThread;

	public MiPushPlayVideo(Context c) {
		episodeIndex = 0;
		movie = null;
		episodeList = null;
		recommendMovies = null;
		waitingForPlayInfo = false;
		context = c;
		lock = new ReentrantLock();
		episodeLoaded = lock.newCondition();
		recommendLoaded = lock.newCondition();
		// A Handler made with no arguments binds to the looper of the constructing thread, so the
		// player launch runs on that thread.
		playHandler = new PlayVideoHandler();
	}

	public void playMovie(int mid, int mtype, int pId, int episodeIndex) {
		// Registering before any task runs means no result event can arrive unheard.
		EventBus.getDefault().register(this);
		WaitLoadingPlayInfoThread thread = new WaitLoadingPlayInfoThread(this);
		waitThread = thread;
		thread.start();
		waitingForPlayInfo = true;

		this.movieId = mid;
		this.movieType = mtype;
		this.productId = pId;
		MiPushPlayVideo.episodeIndex = episodeIndex;

		MovieDetailDTask detailTask = new MovieDetailDTask();
		detailTask.loadDetail(movieId, movieType, productId);
		detailTask.execute();
	}

	public void onEvent(MoviePo moviePo) {
		// Only the first MoviePo after playMovie is used; clearing the flag makes later ones be
		// ignored, and the two follow-up requests run in parallel.
		if (waitingForPlayInfo) {
			waitingForPlayInfo = false;
			movie = moviePo;
			requestEpisodeList();
			requestRecommend();
		}
	}

	private void requestEpisodeList() {
		EpisodeListDTask episodeTask = new EpisodeListDTask();
		episodeTask.loadEpisodes(movieId, movieType, productId);
		episodeTask.execute();
	}

	public void onEvent(EpisodeListPo episodeList) {
		lock.lock();
		try {
			MiPushPlayVideo.episodeList = episodeList;
			// signal wakes the waiting thread if it is already blocked; if it has not reached
			// await yet, it finds the field non-null and skips waiting.
			episodeLoaded.signal();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

	private void requestRecommend() {
		RecommendDTask recommendTask = new RecommendDTask();
		recommendTask.loadRecommend(movieId, movieType);
		recommendTask.execute();
	}

	public void onEvent(RecommendEvent recommendEvent) {
		lock.lock();
		try {
			recommendMovies = DetailViewPagerFragment.pickRecommendations(recommendEvent);
			recommendLoaded.signal();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

	public void onEvent(DetailErrorCode error) {
		// Clears the flag so later MoviePo events are ignored; the waiting thread is interrupted
		// so it unsubscribes and ends.
		if (waitingForPlayInfo) {
			waitingForPlayInfo = false;
			if (null != waitThread) {
				waitThread.interrupt();
			}
			if (error == DetailErrorCode.ERROR_CODE_AUTHORITY) {
				// TODO 用户权限不足
			} else if (error == DetailErrorCode.ERROR_CODE_MOVIE) {
				// TODO 获取视频信息错误
			} else if (error == DetailErrorCode.ERROR_CODE_EPISODE) {
				// TODO 获取剧集信息错误
			} else {
				// TODO 未知错误
			}
		}
	}

	/**
	 * The dialog is created once and reused until hideLoading clears it.
	 */
	final void showLoading(Context context) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setCancelable(true);
			loadingDialog.setMessage(context.getResources().getString(R.string.loading));
			loadingDialog.setOnCancelListener(cancelListener);
		}

		loadingDialog.show();
	}

	final void hideLoading() {
		if (loadingDialog != null) {
			// cancel also runs cancelListener, which cancels and clears dataTask.
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	public void playShortVideo(final int id, final int type, int eIndex, final String title) {
		movieId = id;
		movieType = type;
		productId = 0;
		episodeIndex = eIndex;
		dataTask = new DataTask();
		dataTask.setListener(new DataTask.DataTaskListener() {

			@Override
			public void onStart(DataTask task) {
				// onStart shows the dialog and configures the request; the DisplayLevelPo type
				// adapter is needed to parse the response into RecommendEvent.
				showLoading(context);

				String url = MoviePo.getMovieRecommendUrl(movieId, movieType);
				task.addTypeAdapter(new TypeAdapterBinding(DisplayLevelPo.class, new DisplayLevelTypeAdapter()));
				task.setUrl(url);
			}

			@Override
			public void onFinish(int resultCode, String resultMessage, DataTask task) {
				hideLoading();
				// A failed parse or conversion ends in the network-error toast, while a list that
				// cannot be played gets its own toast.
				RecommendEvent event = task.parseResponse(RecommendEvent.class);
				EpisodeListPo episodeList = null;
				if (event != null) {
					episodeList = ShortVideoUtil.convertRecommendEvent(event, movieType);
				}
				if (null != episodeList) {
					episodeList.posterUrl = "";
				}
				if (null != episodeList) {
					if (episodeList.isSupportPlay()) {
						PlayerLauncher.playKankanEpisodes(context, episodeList, null,
						Integer.toString(movieId), "", title, movieType, 0, false, episodeIndex,
						0, null, false);
					} else {
						ToastUtil.show(context, "无法播放此视频", 1);
					}
				} else {
					ToastUtil.show(context, context.getString(R.string.tips_play_error_with_network_error), 1);
				}
			}
		});
		dataTask.execute();
	}

	PlayVideoHandler playHandler;

	/** 剧集和推荐都加载完成后在主线程启动播放 */
	static class PlayVideoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only by WaitLoadingPlayInfoThread after both waits have ended.
			case 0x1001:
				PlayerLauncher.playMovie(context, movie, episodeList, recommendMovies,
						episodeIndex, 0);
				break;

			default:
				break;
			}
		}
	}

	static class WaitLoadingPlayInfoThread extends Thread {
		final MiPushPlayVideo video;

		WaitLoadingPlayInfoThread(MiPushPlayVideo video) {
			this.video = video;

		}

		@Override
		public void run() {

			video.lock.lock();
			try {
				// Checking the field under the lock covers a result that arrived before this
				// thread got here; await releases the lock while waiting.
				if (null == episodeList) {
					video.episodeLoaded.await();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt from the error handler ends the thread here; the finally block
				// still runs and unsubscribes, since the episode list is still null.
				return;
			} finally {
				video.lock.unlock();
				if (null == episodeList) {
					EventBus.getDefault().unregister(video);
				}
			}

			video.lock.lock();
			try {
				if (null == recommendMovies) {
					video.recommendLoaded.await();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				video.lock.unlock();
				// Unsubscribes whether recommendations arrived or the wait was interrupted; the
				// play message is sent in both cases.
				EventBus.getDefault().unregister(video);
			}

			video.playHandler.obtainMessage(0x1001).sendToTarget();

		}
	}
}
