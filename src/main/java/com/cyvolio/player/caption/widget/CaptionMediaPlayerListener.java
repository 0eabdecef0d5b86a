/*
 * Reports the player's position, whether it plays, and whether captions show.
 */
package com.cyvolio.player.caption.widget;

public interface CaptionMediaPlayerListener {

    public int getCurrentPosition();

    public boolean isPlaying();

    public boolean isCaptionShowing();
}
