/*
 * Wraps a VideoPlayer behind the Player interface and keeps what callers ask for until the player
 * can do it. A start, a pause or a seek before preparation is stored as a flag or a pending
 * position and applied in onPrepared. Each setVideoPath discards the old player and builds a new
 * one. The surface callbacks attach whichever surface exists to whichever player exists, in either
 * order, and playback events are passed on to the view's listeners with the view as the source.
 */
package com.cyvolio.player.core;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alnolia.pad.support.network.AppInfo;
import com.cyvolio.player.media.Player;
import com.cyvolio.player.media.PlayerFactory;
import com.cyvolio.player.media.VideoPlayer;

import java.io.IOException;

/**
 * A surface that plays a video: setVideoPath then start prepares the video and plays it once
 * prepared. The player is the native one where the device supports it, else the system's.
 */
public class VideoView extends SurfaceView implements Player {

    private VideoPlayer player;
    private Uri uri;
    private SurfaceHolder surfaceHolder;
    /**
     * True between onPrepared and the next release; every control call checks it before touching
     * the player.
     */
    private boolean prepared;
    /**
     * The last start or pause wins; completion and stopPlayback clear it.
     */
    private boolean startWhenPrepared;
    /**
     * A position in ms asked for before preparation; 0 means none.
     */
    private int seekWhenPrepared;

    private OnPreparingListener onPreparingListener;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnPlaybackBufferingUpdateListener onPlaybackBufferingUpdateListener;
    private OnSurfaceListener onSurfaceListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Kept so that a player made later can be attached in openVideo.
                surfaceHolder = holder;
                if (player != null) {
                    // A player made before the surface existed is attached now.
                    player.setDisplay(holder);
                }
                if (onSurfaceListener != null) {
                    onSurfaceListener.surfaceCreated(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (onSurfaceListener != null) {
                    onSurfaceListener.surfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared so that openVideo does not attach a destroyed surface.
                surfaceHolder = null;
                if (onSurfaceListener != null) {
                    onSurfaceListener.surfaceDestroyed(holder);
                }
            }
        });
    }

    public void setOnPreparingListener(OnPreparingListener listener) {
        onPreparingListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnPlaybackBufferingUpdateListener(OnPlaybackBufferingUpdateListener listener) {
        onPlaybackBufferingUpdateListener = listener;
    }

    public void setOnSurfaceListener(OnSurfaceListener listener) {
        onSurfaceListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        // A seek asked for the previous video is dropped.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // The old player is reset and released first, so at most one player exists at a time.
        release();
        try {
            // Index 0 is used when AppInfo reports the device supported, otherwise 1. A class that
            // cannot be instantiated ends in IllegalStateException.
            player = PlayerFactory.getPlayerClass(AppInfo.isPlayerSupported() ? 0 : 1).newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        player.init(getContext());
        player.setOnPreparedListener(new VideoPlayer.PreparedListener() {
            @Override
            public void onPrepared(VideoPlayer vp) {
                // Set before anything else so the seek and the listener below pass the prepared
                // checks; for example getDuration no longer returns -1.
                prepared = true;
                // The seek comes before the listener and the start, so playback begins at the
                // pending position: seekTo(30000) before preparation plays from 30 s.
                if (seekWhenPrepared > 0) {
                    vp.seekTo(seekWhenPrepared);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(VideoView.this);
                }
                if (startWhenPrepared) {
                    vp.start();
                }
            }
        });
        player.setOnCompletionListener(new VideoPlayer.CompletionListener() {
            @Override
            public void onCompletion(VideoPlayer vp) {
                // Clearing the flag means a video opened later on this view waits for a new start
                // call.
                startWhenPrepared = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(VideoView.this);
                }
            }
        });
        player.setOnBufferingUpdateListener(new VideoPlayer.BufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(VideoPlayer vp, int percent) {
                if (onPlaybackBufferingUpdateListener != null) {
                    onPlaybackBufferingUpdateListener.onBufferingUpdate(VideoView.this, percent);
                }
            }
        });
        // Without a surface yet, the display is attached later in surfaceCreated.
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setScreenOnWhilePlaying(true);
        try {
            // The preparing listener hears only about a data source that was accepted.
            player.setDataSource(getContext(), uri, null);
            if (onPreparingListener != null) {
                onPreparingListener.onPreparing(this);
            }
            // prepareAsync returns at once; the onPrepared callback above runs when the player is
            // ready.
            player.prepareAsync();
        } catch (IOException e) {
            // A data source that cannot be opened is reported as a completion, after the player is
            // released and the pending start is cancelled.
            release();
            startWhenPrepared = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        }
    }

    private void release() {
        if (player != null) {
            // The player is nulled after release so every later call sees that there is no player.
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void start() {
        // Before preparation this only records the request, and onPrepared starts playback.
        startWhenPrepared = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared) {
            player.pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        } else {
            // Kept for onPrepared; a later call overwrites an earlier one.
            seekWhenPrepared = msec;
        }
    }

    @Override
    public void stopPlayback() {
        startWhenPrepared = false;
        release();
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public int getDuration() {
        // -1 for the duration and 0 for the position are the answers while no prepared player
        // exists.
        return player != null && prepared ? player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }
}
