/*
 * Adapts Android's platform MediaPlayer to IMediaPlayer, mirroring CustomMediaPlayer method for
 * method. Calls pass straight through to one MediaPlayer created in initPlayer, which must come
 * first since the field starts null. Each listener setter wraps the given listener in an Android
 * adapter that hands back this wrapper. Features the platform player lacks here are stubs: the
 * playback-buffering, bit-rate and timed-text setters drop their listeners, enabling the hardware
 * decoder does nothing, and support is reported as false.
 */
package com.cyvolio.player.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class SystemMediaPlayer implements IMediaPlayer
{
	/**
	 * Null until initPlayer runs, so any method called earlier throws NullPointerException.
	 */
	private MediaPlayer mediaPlayer;
	
	@Override
	public void initPlayer(Context context)
	{
		// The Context argument is ignored, and the platform player is built with its no-argument
		// constructor.
		mediaPlayer = new MediaPlayer();
	}
	@Override
	public void setDisplay( SurfaceHolder surfaceHolder)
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
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException
	{
		// Uses the Context overload of setDataSource with request headers, and an IOException
		// propagates to the caller.
		mediaPlayer.setDataSource(context,uri,headers);
	}
	@Override
	public void prepareAsync()
	{
		// Returns immediately, and the end of preparation is reported only through the adapter
		// from setOnPreparedListener, so that listener has to be set before this call to catch the
		// event.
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
		// On Android the seek finishes asynchronously, and its end is reported through the adapter
		// set by setOnSeekCompleteListener.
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
	public void setOnPreparedListener(final OnPreparedListener onPreparedListener)
	{
		// The null test runs when the callback fires, so a null listener still installs an adapter
		// that just swallows the event.
		mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp){
				if(onPreparedListener != null){
					onPreparedListener.onPrepared(SystemMediaPlayer.this);
				}
			}
		});
	}
	@Override
	public void setOnCompletionListener(final OnCompletionListener onCompletionListener)
	{
		mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(onCompletionListener != null){
					onCompletionListener.onCompletion(SystemMediaPlayer.this);
				}
			}
		});
	}
	@Override
	public void setOnErrorListener(final OnErrorListener onErrorListener)
	{
		mediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(onErrorListener != null){
					onErrorListener.onError(SystemMediaPlayer.this, what, extra);
				}
				// Returning true tells Android the error was handled, so Android does not follow
				// it with a completion callback, and the listener's own result is ignored.
				return true;
			}
		});
	}
	@Override
	public void setOnInfoListener(final OnInfoListener onInfoListener)
	{
		mediaPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener(){
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if(onInfoListener != null){
					onInfoListener.onInfo(SystemMediaPlayer.this, what, extra);
				}
				// The listener's result is ignored here too, and true goes back to Android.
				return true;
			}
		});
	}
	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener onBufferingUpdateListener)
	{
		mediaPlayer.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener(){
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if(onBufferingUpdateListener != null){
					onBufferingUpdateListener.onBufferingUpdate(SystemMediaPlayer.this, percent);
				}
			}
		});
	}
	@Override
	public void setOnPlaybackBufferingUpdateListener(final OnPlaybackBufferingUpdateListener onPlaybackBufferingUpdateListener) 
	{
	}
	
	@Override
	public void setOnSeekCompleteListener(final OnSeekCompleteListener onSeekCompleteListener)
	{
		mediaPlayer.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener(){
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if(onSeekCompleteListener != null){
					onSeekCompleteListener.onSeekComplete(SystemMediaPlayer.this);
				}
			}
		});
	}
	@Override
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener onVideoSizeChangedListener)
	{
		mediaPlayer.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener(){
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if(onVideoSizeChangedListener != null)
				{
					onVideoSizeChangedListener.onVideoSizeChanged(SystemMediaPlayer.this, width, height);
				}
			}
		});
	}
	@Override
	public void setOnBitRateListener(final OnBitRateListener onBitRateListener) 
	{
	}


	@Override
	public void setOnTimedTextListener(OnTimedTextListener onTimedTextListener) 
	{
	}
	@Override
	public void enableVideoHardwareDecoder(boolean enabled) 
	{
	}
	@Override
	public boolean isVideoHardwareDecoderSupported() 
	{
		return false;
	}

	
	
}
