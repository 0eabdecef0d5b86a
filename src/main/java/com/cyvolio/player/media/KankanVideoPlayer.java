/*
 * Adapts the MediaPlayer class from the com.alnolia.media library to the VideoPlayer interface.
 * Unlike the platform adapter, it is built with a Context and forwards every event type, including
 * playback-buffering position, bit rate and timed text. Each listener setter installs a library
 * callback that passes this adapter as the source, and init must be called first because the
 * wrapped player is created there. The two hardware-decoder methods catch and print any exception
 * from the library instead of letting it reach the caller.
 */
package com.cyvolio.player.media;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.alnolia.media.MediaPlayer;
import com.alnolia.media.TimedText;

import java.io.IOException;
import java.util.Map;

public class KankanVideoPlayer implements VideoPlayer {
	/**
	 * Created only in init; calling any other method before it fails on a null reference.
	 */
	private MediaPlayer player;

	@Override
	public void init(Context context) {
		player = new MediaPlayer(context);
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
		// Preparation completes asynchronously, and the prepared listener forwarded below reports
		// when it is done.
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
				// A library callback is installed even when listener is null, replacing any
				// earlier one with a no-op.
				if (listener != null) {
					listener.onPrepared(KankanVideoPlayer.this);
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
					listener.onCompletion(KankanVideoPlayer.this);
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
					listener.onError(KankanVideoPlayer.this, what, extra);
				}
				// The listener's own boolean result is dropped and true is always returned to the
				// library player; the same holds for onInfo below.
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
					listener.onInfo(KankanVideoPlayer.this, what, extra);
				}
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
					listener.onBufferingUpdate(KankanVideoPlayer.this, percent);
				}
			}
		});
	}

	@Override
	public void setOnPlaybackBufferingUpdateListener(
			final PlaybackBufferingListener listener) {
		player.setOnPlaybackBufferingUpdateListener(new MediaPlayer.OnPlaybackBufferingUpdateListener() {
			@Override
			public void onPlaybackBufferingUpdate(MediaPlayer mp,
					int bufferPosition) {
				// bufferPosition is passed on exactly as the library reports it, separately from
				// the percent given to onBufferingUpdate.
				if (listener != null) {
					listener.onPlaybackBufferingUpdate(KankanVideoPlayer.this,
							bufferPosition);
				}
			}
		});
	}

	@Override
	public void setOnSeekCompleteListener(final SeekCompleteListener listener) {
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (listener != null) {
					listener.onSeekComplete(KankanVideoPlayer.this);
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
					listener.onVideoSizeChanged(KankanVideoPlayer.this, width,
							height);
				}
			}
		});
	}

	@Override
	public void setOnBitRateListener(final BitRateListener listener) {
		player.setOnBitRateListener(new MediaPlayer.OnBitRateListener() {
			@Override
			public void onBitRate(MediaPlayer mp, int bit_rate) {
				if (listener != null) {
					// bit_rate is forwarded as the library reports it, with no conversion.
					listener.onBitRate(KankanVideoPlayer.this, bit_rate);
				}
			}
		});
	}

	@Override
	public void setOnTimedTextListener(final TimedTextListener listener) {
		player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
			@Override
			public void onTimedText(MediaPlayer mp, TimedText text) {
				if (listener != null) {
					// The library's TimedText object is passed on directly, which is why
					// VideoPlayer itself depends on this library type.
					listener.onTimedText(KankanVideoPlayer.this, text);
				}
			}
		});
	}

	@Override
	public void enableVideoHardwareDecoder(boolean enable) {
		// Any exception from the library is printed and swallowed, so the caller gets no sign that
		// the switch failed.
		try {
			player.enableVideoHardwareDecoder(enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isVideoHardwareDecoderSupported() {
		// Starts false so that a failing library query reports the decoder as unsupported rather
		// than throwing.
		boolean isSupported = false;
		try {
			isSupported = player.isVideoHardwareDecoderSupported();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSupported;
	}
}
