/*
 * Names the two ways of showing video; the constants carry no data.
 */
package com.cyvolio.player.constant;

/** How the player shows the video: the whole screen, or a window in a page. */
public enum DisplayMode {
    FULLSCREEN, WINDOW
}
