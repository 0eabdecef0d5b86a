/*
 * Names the five entry points to the player; these constants hold no data.
 */
package com.cyvolio.player.constant;

/** The part of the app that starts the player. */
public enum VideoModule {
    KANKAN, LOCAL, DOWNLOAD, OFFLINE, APP
}
