/*
 * Turns the cloud VOD request made through PlayerRequestManager into a VideoInfo for the caller's
 * Callback. Success, failure and no data all come back through the request's single
 * onRequestFailed hook and are told apart by its code. The Callback therefore gets cmd 0 with a
 * filled VideoInfo, or the error code with null.
 */
package com.cyvolio.player.cache;

import android.os.Bundle;

import com.cyvolio.player.constant.VideoFormat;
import com.cyvolio.player.request.PlayerRequestManager;
import com.cyvolio.player.request.VodInfoPo;

/**
 * Resolves a video's play URLs through the cloud VOD request.
 */
public class XLPlayerCacheManager {

    public interface Callback {
        /** cmd 0 with the video's info, else the request's error code and no info. */
        void onResult(int cmd, VideoInfo videoInfo, Bundle extras);
    }

    private static final XLPlayerCacheManager instance = new XLPlayerCacheManager();

    public static XLPlayerCacheManager getInstance() {
        return instance;
    }

    /**
     * gcid, cid and fileSize are final so the anonymous callback can copy them into the result.
     */
    public void requestVideoInfo(int reqId, String originUrl, final String gcid, final String cid, String fileName,
            final long fileSize, VideoFormat format, Bundle extras, final Callback callback) {
        PlayerRequestManager.getInstance().createCloudVodInfoTask(reqId, originUrl, gcid, cid, fileName, fileSize,
                format, extras, new PlayerRequestManager.OnRequestCallbackAdapter() {
                    // The request hands every answer, its code first, to onRequestFailed.
                    @Override
                    public void onRequestFailed(int code, VodInfoPo vodPo, Bundle extras) {
                        // A zero code with no data is still reported as a failure, as -1, so
                        // callers only ever see info alongside cmd 0.
                        if (code != 0 || vodPo == null) {
                            callback.onResult(code != 0 ? code : -1, null, extras);
                            return;
                        }
                        VideoInfo info = new VideoInfo();
                        info.duration = vodPo.duration;
                        // File size, gcid and cid at the top level are the caller's own values.
                        // Each item carries the service's values for its URL.
                        info.fileSize = fileSize;
                        info.gcid = gcid;
                        info.cid = cid;
                        // Each play URL becomes one item, kept in the service's order. An empty
                        // list yields cmd 0 with no items.
                        for (VodInfoPo.Play_Url playUrl : vodPo.playUrls) {
                            VideoInfo.VideoItem item = new VideoInfo.VideoItem();
                            item.qualityId = playUrl.definition;
                            item.gcid = playUrl.gcid;
                            item.cid = playUrl.cid;
                            item.fileSize = playUrl.size;
                            item.url = playUrl.url;
                            item.subtitleState = playUrl.hasSubtitle;
                            info.items.add(item);
                        }
                        callback.onResult(0, info, extras);
                    }
                });
    }
}
