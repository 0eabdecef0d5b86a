/*
 * Carries what XLPlayerCacheManager builds from a cloud VOD answer.
 */
package com.cyvolio.player.cache;

import java.util.ArrayList;
import java.util.List;

/** A video's play URLs as the cloud VOD service resolved them, one item per quality. */
public class VideoInfo {

    public static class VideoItem {
        public int qualityId;
        public String gcid;
        public String cid;
        public long fileSize;
        public String url;
        public int subtitleState;
    }

    /**
     * Taken from the service answer, while the top-level fileSize, gcid and cid are the caller's
     * own values.
     */
    public long duration;
    public long fileSize;
    public String gcid;
    public String cid;
    public List<VideoItem> items = new ArrayList<VideoItem>();
}
