/*
 * Maps each container format to a fixed vod_type number, read through getVodType; UNKNOWN carries
 * -1.
 */
package com.cyvolio.player.constant;

/** The container format asked of the play-URL service, with the service's vod_type for it. */
public enum VideoFormat {
    FLV(0), MP4(1), UNKNOWN(-1);

    private final int vodType;

    VideoFormat(int vodType) {
        this.vodType = vodType;
    }

    public int getVodType() {
        return vodType;
    }
}
