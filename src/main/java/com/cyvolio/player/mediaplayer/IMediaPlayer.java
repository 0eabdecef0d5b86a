/*
 * Defines the player contract shared by CustomMediaPlayer and SystemMediaPlayer, so the rest of
 * the program can switch engines without changing call sites. A caller creates an implementation,
 * calls initPlayer, then sets listeners, data source and display, and calls prepareAsync. As with
 * Android's MediaPlayer, prepareAsync returns at once and readiness arrives through
 * OnPreparedListener. The nested listener interfaces receive the IMediaPlayer wrapper, not the
 * underlying engine.
 */
package com.cyvolio.player.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.alnolia.media.TimedText;

import java.io.IOException;
import java.util.Map;

public abstract interface IMediaPlayer
{
  /**
   * Must be the first call, since both implementations create their engine here and every other
   * method uses it; only CustomMediaPlayer uses the Context.
   */
  public abstract void initPlayer(Context context);

  public abstract void setDisplay(SurfaceHolder holder);

  public abstract void setAudioStreamType(int streamType);

  public abstract void setScreenOnWhilePlaying(boolean screenOn);

  /**
   * The headers travel with the URI to the engine, and an IOException from opening the source is
   * thrown to the caller.
   */
  public abstract void setDataSource(Context context, Uri uri, Map<String, String> headers)
    throws IOException;

  public abstract void prepareAsync();

  public abstract void start();

  public abstract void pause();

  public abstract void reset();

  public abstract void release();

  /**
   * Target position in milliseconds.
   */
  public abstract void seekTo(int msec);

  public abstract int getCurrentPosition();

  public abstract int getDuration();

  public abstract int getVideoWidth();

  public abstract int getVideoHeight();

  public abstract boolean isPlaying();

  public abstract void setOnPreparedListener(OnPreparedListener listener);

  public abstract void setOnCompletionListener(OnCompletionListener listener);

  public abstract void setOnErrorListener(OnErrorListener listener);

  public abstract void setOnInfoListener(OnInfoListener listener);

  public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

  /**
   * Only CustomMediaPlayer delivers these events, as well as bit-rate and timed-text events;
   * SystemMediaPlayer accepts such listeners and discards them.
   */
  public abstract void setOnPlaybackBufferingUpdateListener(OnPlaybackBufferingUpdateListener listener);

  public abstract void setOnSeekCompleteListener(OnSeekCompleteListener listener);

  public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

  public abstract void setOnBitRateListener(OnBitRateListener listener);

  public abstract void setOnTimedTextListener(OnTimedTextListener listener);

  public abstract void enableVideoHardwareDecoder(boolean enabled);

  /**
   * SystemMediaPlayer returns false unconditionally, and CustomMediaPlayer also returns false when
   * the library query throws.
   */
  public abstract boolean isVideoHardwareDecoderSupported();

  public static abstract interface OnPreparingListener
  {
    public abstract void onPreparing(IMediaPlayer player);
  }

  public static abstract interface OnSurfaceListener
  {
    public abstract void onSurfaceCreated(SurfaceHolder holder);

    public abstract void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

    public abstract void onSurfaceDestroyed(SurfaceHolder holder);
  }

  public static abstract interface OnStateChangedListener
  {
    public abstract void onStarted();

    public abstract void onPaused();

    public abstract void onStopped();
  }

  public static abstract interface OnTimedTextListener
  {
    public abstract void onTimedText(IMediaPlayer player, TimedText text);
  }

  public static abstract interface OnBitRateListener
  {
    public abstract void onBitRate(IMediaPlayer player, int bitRate);
  }

  public static abstract interface OnVideoSizeChangedListener
  {
    public abstract void onVideoSizeChanged(IMediaPlayer player, int width, int height);
  }

  public static abstract interface OnSeekCompleteListener
  {
    public abstract void onSeekComplete(IMediaPlayer player);
  }

  public static abstract interface OnInfoListener
  {
    /**
     * Both implementations ignore this return value and report true to their engine.
     */
    public abstract boolean onInfo(IMediaPlayer player, int what, int extra);
  }

  public static abstract interface OnErrorListener
  {
    /**
     * This boolean is likewise discarded by both implementations.
     */
    public abstract boolean onError(IMediaPlayer player, int what, int extra);
  }

  public static abstract interface OnBufferingUpdateListener
  {
    public abstract void onBufferingUpdate(IMediaPlayer player, int percent);
  }

  public static abstract interface OnPlaybackBufferingUpdateListener
  {
    public abstract void onPlaybackBufferingUpdate(IMediaPlayer player, int percent);
  }

  public static abstract interface OnPreparedListener
  {
    public abstract void onPrepared(IMediaPlayer player);
  }

  public static abstract interface OnCompletionListener
  {
    public abstract void onCompletion(IMediaPlayer player);
  }
}
