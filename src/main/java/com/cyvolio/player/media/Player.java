/*
 * Defines the playback controls and event callbacks of a video surface. VideoView implements it
 * and passes itself as the player in each callback.
 */
package com.cyvolio.player.media;

import android.view.SurfaceHolder;

/**
 * A player of one video at a time, and the events it reports.
 */
public interface Player {

    /**
     * In VideoView this is sent after the data source is set and before asynchronous preparation
     * begins.
     */
    interface OnPreparingListener {
        void onPreparing(Player player);
    }

    interface OnPreparedListener {
        void onPrepared(Player player);
    }

    interface OnCompletionListener {
        void onCompletion(Player player);
    }

    interface OnPlaybackBufferingUpdateListener {
        void onBufferingUpdate(Player player, int percent);
    }

    interface OnSurfaceListener {
        void surfaceCreated(SurfaceHolder holder);

        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void surfaceDestroyed(SurfaceHolder holder);
    }

    /**
     * Opens a new video; start may be called right after, before preparation ends.
     */
    void setVideoPath(String path);

    void start();

    void pause();

    void seekTo(int msec);

    void stopPlayback();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();
}
