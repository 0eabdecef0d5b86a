package com.cyvolio.player.constant;

/** The container format asked of the play-URL service. */
public enum VideoFormat {
    FLV, MP4, UNKNOWN
}
