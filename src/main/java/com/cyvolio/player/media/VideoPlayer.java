/*
 * Declares the player contract that both adapters implement, so playback code can drive either the
 * platform player or the library player through one type picked by PlayerFactory. A player is set
 * up with init, given a display and a data source, prepared asynchronously and then started. The
 * nested listener types receive the VideoPlayer itself, not the underlying engine, as the event
 * source.
 */
package com.cyvolio.player.media;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.alnolia.media.TimedText;

import java.io.IOException;
import java.util.Map;

public interface VideoPlayer {
	/**
	 * Must be called first in both implementations, since it creates the underlying player that
	 * every other method uses.
	 */
	public void init(Context context);

	public void setDisplay(SurfaceHolder surfaceHolder);

	public void setAudioStreamType(int streamType);

	public void setScreenOnWhilePlaying(boolean screenOn);

	public void setDataSource(Context context, Uri uri,
			Map<String, String> headers) throws IOException;

	public void prepareAsync();

	public void start();

	public void pause();

	public void stop();

	public void reset();

	public void release();

	public void seekTo(int msec);

	public int getCurrentPosition();

	public int getDuration();

	public int getVideoWidth();

	public int getVideoHeight();

	public boolean isPlaying();

	public void setOnPreparedListener(PreparedListener listener);

	public void setOnCompletionListener(CompletionListener listener);

	/**
	 * TimedText here is the library's type, so even code using only the platform adapter depends
	 * on that library.
	 */
	public void setOnTimedTextListener(TimedTextListener listener);

	public void setOnErrorListener(ErrorListener listener);

	public void setOnInfoListener(InfoListener listener);

	public void setOnBufferingUpdateListener(BufferingUpdateListener listener);

	public void setOnPlaybackBufferingUpdateListener(
			PlaybackBufferingListener listener);

	public void setOnVideoSizeChangedListener(VideoSizeListener listener);

	public void setOnSeekCompleteListener(SeekCompleteListener listener);

	public void setOnBitRateListener(BitRateListener listener);

	public void enableVideoHardwareDecoder(boolean enable);

	public boolean isVideoHardwareDecoderSupported();

	interface PlaybackCallback {
		public void onStart();

		public void onStop();

		public void onPause();
	}

	interface SurfaceCallback {
		public void surfaceCreated(SurfaceHolder holder);

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height);

		public void surfaceDestroyed(SurfaceHolder holder);
	}

	static interface PlayerEventListener {
		public void onEvent(VideoPlayer player);
	}

	static interface PreparedListener {
		public void onPrepared(VideoPlayer player);
	}

	static interface CompletionListener {
		public void onCompletion(VideoPlayer player);
	}

	static interface ErrorListener {
		/**
		 * Both implementations ignore the returned value and report the error as handled to the
		 * underlying player.
		 */
		public boolean onError(VideoPlayer player, int what, int extra);
	}

	static interface InfoListener {
		public boolean onInfo(VideoPlayer player, int what, int extra);
	}

	static interface BufferingUpdateListener {
		public void onBufferingUpdate(VideoPlayer player, int percent);
	}

	static interface PlaybackBufferingListener {
		/**
		 * Only the library adapter delivers this event; the platform adapter never calls this
		 * listener.
		 */
		public void onPlaybackBufferingUpdate(VideoPlayer player,
				int bufferPosition);
	}

	static interface SeekCompleteListener {
		public void onSeekComplete(VideoPlayer player);
	}

	static interface VideoSizeListener {
		public void onVideoSizeChanged(VideoPlayer player, int width, int height);
	}

	static interface BitRateListener {
		/**
		 * Also delivered only by the library adapter.
		 */
		public void onBitRate(VideoPlayer player, int bit_rate);
	}

	static interface TimedTextListener {
		public void onTimedText(VideoPlayer mp, TimedText text);
	}
}
