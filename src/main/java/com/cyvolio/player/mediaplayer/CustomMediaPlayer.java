/*
 * Adapts the com.alnolia.media MediaPlayer to IMediaPlayer so callers can drive it with the same
 * calls as the Android-backed player. Each control or query method forwards straight to the one
 * wrapped instance created in initPlayer. That call must come before anything else because the
 * field starts null. Each listener setter registers an adapter on the wrapped player that turns
 * its callback into the IMediaPlayer form, passing this wrapper instead of the inner player so
 * handlers never see the library type. The two hardware-decoder methods are the only ones that
 * catch exceptions.
 */
package com.cyvolio.player.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.alnolia.media.MediaPlayer;
import com.alnolia.media.TimedText;

import java.io.IOException;
import java.util.Map;

/**
 * 自定义MediaPlayer
 * 
 */
public class CustomMediaPlayer implements IMediaPlayer
{
	/**
	 * Null until initPlayer runs, so any other method called first throws NullPointerException.
	 */
	private MediaPlayer mediaPlayer;
	
	@Override
	public void initPlayer(Context context)
	{
		// Unlike SystemMediaPlayer, the library player receives the Context at construction.
		mediaPlayer = new MediaPlayer(context);
	}


	@Override
	public void setDisplay(SurfaceHolder surfaceHolder)
	{
		mediaPlayer.setDisplay(surfaceHolder);
	}

	@Override
	public void setAudioStreamType(int streamType)
	{
		mediaPlayer.setAudioStreamType(streamType);
		
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		mediaPlayer.setScreenOnWhilePlaying(screenOn);
		
	}

	@Override
	public void setDataSource(Context context, Uri uri,Map<String, String> headers) throws IOException
	{
		// Headers are handed over as given, and an IOException from the wrapped player reaches the
		// caller unchanged.
		mediaPlayer.setDataSource(context,uri,headers);
	}
	@Override
	public void prepareAsync()
	{
		mediaPlayer.prepareAsync();
	}
	@Override
	public void start()
	{
		mediaPlayer.start();
	}
	@Override
	public void pause()
	{
		mediaPlayer.pause();
	}

	@Override
	public void reset()
	{
		mediaPlayer.reset();
	}

	@Override
	public void release()
	{
		mediaPlayer.release();
	}

	@Override
	public void seekTo(int msec)
	{
		mediaPlayer.seekTo(msec);
		
	}

	@Override
	public int getCurrentPosition()
	{
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration()
	{
		return mediaPlayer.getDuration();
	}

	@Override
	public int getVideoWidth()
	{
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight()
	{
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public boolean isPlaying()
	{
		return mediaPlayer.isPlaying();
	}



	@Override
	public void setOnPreparedListener(
			final OnPreparedListener onPreparedListener)
	{
		// The adapter captures the listener passed here, and the null test runs only when the
		// event fires, so passing null still installs an adapter that ignores the event.
		mediaPlayer.setOnPreparedListener(new com.alnolia.media.MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp){
				if(onPreparedListener != null){
					onPreparedListener.onPrepared(CustomMediaPlayer.this);
				}
			}
		});
	}
	@Override
	public void setOnCompletionListener(final OnCompletionListener onCompletionListener)
	{
		mediaPlayer.setOnCompletionListener(new com.alnolia.media.MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(onCompletionListener != null){
					onCompletionListener.onCompletion(CustomMediaPlayer.this);
				}
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener onErrorListener)
	{
		mediaPlayer.setOnErrorListener(new com.alnolia.media.MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(onErrorListener != null){
					onErrorListener.onError(CustomMediaPlayer.this, what, extra);
				}
				// Returns true whatever the listener returns, so the listener's boolean is
				// discarded and the wrapped player is told the error was handled every time.
				return true;
			}
		});
	}

	@Override
	public void setOnInfoListener(final OnInfoListener onInfoListener)
	{
		mediaPlayer.setOnInfoListener(new com.alnolia.media.MediaPlayer.OnInfoListener(){
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if(onInfoListener != null){
					onInfoListener.onInfo(CustomMediaPlayer.this, what, extra);
				}
				// As with errors, the listener's answer is ignored and true goes back to the
				// wrapped player.
				return true;
			}
		});
	}
	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener onBufferingUpdateListener)
	{
		mediaPlayer.setOnBufferingUpdateListener(new com.alnolia.media.MediaPlayer.OnBufferingUpdateListener(){
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if(onBufferingUpdateListener != null){
					onBufferingUpdateListener.onBufferingUpdate(CustomMediaPlayer.this, percent);
				}
			}
		});
		
	}

	@Override
	public void setOnPlaybackBufferingUpdateListener(final OnPlaybackBufferingUpdateListener onPlaybackBufferingUpdateListener) 
	{
		// Playback-buffering events, like bit-rate and timed-text events below, are forwarded
		// here, whereas SystemMediaPlayer drops these listeners.
		mediaPlayer.setOnPlaybackBufferingUpdateListener(new com.alnolia.media.MediaPlayer.OnPlaybackBufferingUpdateListener(){
			@Override
			public void onPlaybackBufferingUpdate(MediaPlayer mp, int percent)
			{
				if(onPlaybackBufferingUpdateListener != null){
					onPlaybackBufferingUpdateListener.onPlaybackBufferingUpdate(CustomMediaPlayer.this, percent);
				}
			}
		});
	}

	@Override
	public void setOnSeekCompleteListener(final OnSeekCompleteListener onSeekCompleteListener)
	{
		mediaPlayer.setOnSeekCompleteListener(new com.alnolia.media.MediaPlayer.OnSeekCompleteListener(){
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if(onSeekCompleteListener != null){
					onSeekCompleteListener.onSeekComplete(CustomMediaPlayer.this);
				}
			}
		});
	}
	@Override
	public void setOnVideoSizeChangedListener(
			final OnVideoSizeChangedListener onVideoSizeChangedListener) {
		mediaPlayer.setOnVideoSizeChangedListener(new com.alnolia.media.MediaPlayer.OnVideoSizeChangedListener(){
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if(onVideoSizeChangedListener != null)
				{
					onVideoSizeChangedListener.onVideoSizeChanged(CustomMediaPlayer.this, width, height);
				}
			}
		});
	}

	@Override
	public void setOnBitRateListener(final OnBitRateListener onBitRateListener) {
		mediaPlayer.setOnBitRateListener(new com.alnolia.media.MediaPlayer.OnBitRateListener(){
			@Override
			public void onBitRate(MediaPlayer mp, int bitRate) {
				if(onBitRateListener != null){
					onBitRateListener.onBitRate(CustomMediaPlayer.this, bitRate);
				}
			}
		});
	}
	@Override
	public void setOnTimedTextListener(final OnTimedTextListener onTimedTextListener) {
		mediaPlayer.setOnTimedTextListener(new com.alnolia.media.MediaPlayer.OnTimedTextListener(){
			@Override
			public void onTimedText(MediaPlayer mp, TimedText text) {
				// The library's TimedText object is handed on as received, without conversion.
				if(onTimedTextListener != null){
					onTimedTextListener.onTimedText(CustomMediaPlayer.this, text);
				}
			}
		});
	}
	@Override
	public void enableVideoHardwareDecoder(boolean enabled) {
		// Any Exception from the library call is printed and swallowed, so the caller gets no sign
		// that the setting failed.
		try {
			mediaPlayer.enableVideoHardwareDecoder(enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean isVideoHardwareDecoderSupported() {
		// Starts false so that a throwing query reports no support instead of propagating the
		// exception.
		boolean supported = false;
		try {
			supported = mediaPlayer.isVideoHardwareDecoderSupported();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return supported;
	}

	
}
