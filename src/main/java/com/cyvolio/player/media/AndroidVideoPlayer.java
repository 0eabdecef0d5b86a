/*
 * Adapts the platform android.media.MediaPlayer to the VideoPlayer interface. Each call is passed
 * straight to the wrapped player, and each listener setter installs a platform callback that
 * forwards the event with this adapter, not the platform player, as its source. init must run
 * before any other method, since the wrapped player is only created there. The playback-buffering,
 * bit-rate, timed-text and hardware-decoder methods register or change nothing.
 */
package com.cyvolio.player.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class AndroidVideoPlayer implements VideoPlayer {
	/**
	 * Null until init; every other method dereferences it.
	 */
	private MediaPlayer player;

	@Override
	public void init(Context context) {
		player = new MediaPlayer();
	}

	@Override
	public void setDisplay(SurfaceHolder surfaceHolder) {
		player.setDisplay(surfaceHolder);
	}

	@Override
	public void setAudioStreamType(int streamType) {
		player.setAudioStreamType(streamType);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public void setDataSource(Context context, Uri uri,
			Map<String, String> headers) throws IOException {
		player.setDataSource(context, uri, headers);
	}

	@Override
	public void prepareAsync() {
		// Returns at once; the prepared listener fires once the source is ready, and under the
		// platform player's state rules start is only valid after that.
		player.prepareAsync();
	}

	@Override
	public void start() {
		player.start();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void stop() {
		player.stop();
	}

	@Override
	public void reset() {
		// reset returns the platform player to its idle state so that a new data source can be
		// set, whereas release frees it, after which a new init is needed.
		player.reset();
	}

	@Override
	public void release() {
		player.release();
	}

	@Override
	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public void setOnPreparedListener(final PreparedListener listener) {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The platform callback is installed even when listener is null, which replaces
				// any earlier listener with one that does nothing.
				if (listener != null) {
					listener.onPrepared(AndroidVideoPlayer.this);
				}
			}
		});
	}

	@Override
	public void setOnCompletionListener(final CompletionListener listener) {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (listener != null) {
					listener.onCompletion(AndroidVideoPlayer.this);
				}
			}
		});
	}

	@Override
	public void setOnErrorListener(final ErrorListener listener) {
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (listener != null) {
					listener.onError(AndroidVideoPlayer.this, what, extra);
				}
				// Returning true tells the platform player the error is handled, so it does not go
				// on to call the completion listener; the boolean from the forwarded listener is
				// ignored.
				return true;
			}
		});
	}

	@Override
	public void setOnInfoListener(final InfoListener listener) {
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (listener != null) {
					listener.onInfo(AndroidVideoPlayer.this, what, extra);
				}
				// The forwarded listener's result is likewise ignored here.
				return true;
			}
		});
	}

	@Override
	public void setOnBufferingUpdateListener(
			final BufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (listener != null) {
					listener.onBufferingUpdate(AndroidVideoPlayer.this, percent);
				}
			}
		});
	}

	@Override
	public void setOnPlaybackBufferingUpdateListener(
			final PlaybackBufferingListener listener) {
	}

	@Override
	public void setOnSeekCompleteListener(final SeekCompleteListener listener) {
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (listener != null) {
					listener.onSeekComplete(AndroidVideoPlayer.this);
				}
			}
		});
	}

	@Override
	public void setOnVideoSizeChangedListener(final VideoSizeListener listener) {
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (listener != null) {
					listener.onVideoSizeChanged(AndroidVideoPlayer.this, width,
							height);
				}
			}
		});
	}

	@Override
	public void setOnBitRateListener(final BitRateListener listener) {
	}

	@Override
	public void setOnTimedTextListener(final TimedTextListener listener) {
	}

	@Override
	public void enableVideoHardwareDecoder(boolean enable) {
	}

	@Override
	public boolean isVideoHardwareDecoderSupported() {
		// Always false here, and enableVideoHardwareDecoder above has no effect either.
		return false;
	}
}
