/*
 * Pairs each quality with the service's numeric id and the string resource of its label. fromId
 * maps an id back to its constant.
 */
package com.cyvolio.player.constant;

import com.cyvolio.kankan.pad.R;

/**
 * 清晰度. The ids are the service's definitions (0 low, 1 medium, 2 high), one step apart, with
 * the original file below the lowest.
 */
public enum VideoQuality {
    ORIGIN(-1, R.string.player_quality_origin),
    P320(0, R.string.player_quality_p320),
    P480(1, R.string.player_quality_p480),
    P720(2, R.string.player_quality_p720),
    P1080(3, R.string.player_quality_p1080);

    private final int qualityId;
    private final int nameResId;

    VideoQuality(int qualityId, int nameResId) {
        this.qualityId = qualityId;
        this.nameResId = nameResId;
    }

    public int getQualityId() {
        return qualityId;
    }

    /** The string resource that names the quality. */
    public int getNameResId() {
        return nameResId;
    }

    /** The quality of the id, or null for an unknown id. */
    public static VideoQuality fromId(int qualityId) {
        // A linear search over the five constants. An id outside -1 to 3, such as 4, gives null,
        // so callers must check the result.
        for (VideoQuality quality : values()) {
            if (quality.qualityId == qualityId) {
                return quality;
            }
        }
        return null;
    }
}
