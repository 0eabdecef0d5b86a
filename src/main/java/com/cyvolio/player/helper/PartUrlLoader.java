/*
 * Resolves the playable URLs of an episode cursor's current part for one video format. It asks the
 * cache manager for video info and stores one URL entry per quality on the part. The running flag
 * makes load single-shot: a second call is ignored until cancel clears the flag, and cancel also
 * drops any pending response without telling the listener. The listener gets onUnavailable for an
 * unusable cursor or format; otherwise it gets onStart, then onSuccess or onError.
 */
package com.cyvolio.player.helper;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvolio.player.cache.VideoInfo;
import com.cyvolio.player.cache.XLPlayerCacheManager;
import com.cyvolio.player.constant.VideoFormat;
import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.data.Episode;
import com.cyvolio.player.data.EpisodeCursor;

import java.util.HashMap;
import java.util.Map;

public class PartUrlLoader {
    /**
     * onError receives -2 when origin data is missing. Otherwise it receives the cache manager's
     * command code, which is 0 when the command succeeded but returned no usable items.
     */
    public interface LoadListener {
        void onStart() ;
        void onSuccess() ;
        void onError(int errCode) ;
        void onUnavailable() ;
    }

    private EpisodeCursor episode;

    private VideoFormat format;

    private boolean running;

    private final int maxRetries = 3;

    private int retryCount = 0;

    /**
     * 是否强制刷新链接
     */
    private boolean forceRefresh = true;

    /**
     * Passed through unchanged to the cache manager request.
     */
    private Bundle extras;

    public PartUrlLoader(EpisodeCursor episode, VideoFormat format) {
        this.episode = episode;
        this.format = format;
    }

    /**
     * 是否需要强制刷新链接
     * 
     * @param forceRefresh
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * 加载分片地址
     */
    public void load(final LoadListener listener) {
        // load sets running but never clears it, not even on its early returns. Each instance
        // therefore loads at most once unless cancel is called in between.
        if (!running) {
            running = true;
        } else {
            return;
        }
        if (null == episode || null == format || format == VideoFormat.UNKNOWN) {
            if (null != listener) {
                listener.onUnavailable() ;
            }
            return;
        }
        if (null != listener) {
            listener.onStart() ;
        }
        // getPart() is dereferenced without a null check, so the cursor must have a current part.
        final Episode.Part part = episode.getPart();
        // The clearing runs before the getUrl check below, so that check sees the cleared state.
        if (forceRefresh && part.mNeedUpdateUrlParts) {
            episode.clearQualities() ;
            part.getUrlParts().clear();
        }
        // A URL the cursor already holds ends the load with onSuccess and no request.
        if (!TextUtils.isEmpty(episode.getUrl())) {
            if (null != listener) {
                listener.onSuccess();
            }
            return;
        }

        // 没有原始地址信息
        if ((TextUtils.isEmpty(part.mOriginUrl) && (TextUtils.isEmpty(part.mOriginGcid) || TextUtils.isEmpty(part.mOriginCid)))
                || TextUtils.isEmpty(part.mFileName)) {
            // Reached when there is neither an origin URL nor a complete gcid/cid pair, or when
            // the file name is empty. An origin URL plus a file name is enough, and so is a gcid,
            // a cid and a file name.
            if (null != listener) {
                listener.onError(-2);
            }
            return;
        }

        // The request completes through the callback, possibly after cancel, which is why the
        // callback checks running again.
        XLPlayerCacheManager.getInstance().requestVideoInfo(0, part.mOriginUrl, part.mOriginGcid, part.mOriginCid, part.mFileName, part.mOriginFileSize, format, extras,
                new XLPlayerCacheManager.Callback() {
                    @Override
                    public void onResult(int cmd, VideoInfo respVideoInfo, Bundle extras) {
                        // A response that arrives after cancel is dropped, and the listener hears
                        // nothing.
                        if (running) {
                            boolean success = false;
                            if (cmd == 0 && null != respVideoInfo) {
                                // Only fields the part lacks are filled in; values the part
                                // already holds are never overwritten by the response.
                                if (part.mOriginDuration <= 0) {
                                    part.mOriginDuration = respVideoInfo.duration;
                                }
                                if (part.mOriginFileSize <= 0) {
                                    part.mOriginFileSize = respVideoInfo.fileSize;
                                }
                                if (TextUtils.isEmpty(part.mOriginGcid)) {
                                    part.mOriginGcid = respVideoInfo.gcid;
                                }
                                if (TextUtils.isEmpty(part.mOriginCid)) {
                                    part.mOriginCid = respVideoInfo.cid;
                                }
                                // A null or empty item list counts as failure even when cmd is 0,
                                // so the listener gets onError(0).
                                if (null != respVideoInfo.items && respVideoInfo.items.size() >= 1) {
                                    Map<VideoQuality, Episode.Part.UrlPart> urlParts = new HashMap<VideoQuality, Episode.Part.UrlPart>();
                                    for (VideoInfo.VideoItem videoItem : respVideoInfo.items) {
                                        if (null != videoItem) {
                                            VideoQuality quality = VideoQuality.fromId(videoItem.qualityId);
                                            // The first item for each quality wins. If two items
                                            // share a qualityId, the earlier one's URL and ids are
                                            // kept.
                                            if (!urlParts.containsKey(quality)) {
                                                Episode.Part.UrlPart urlPart = new Episode.Part.UrlPart();
                                                urlPart.mQuality = quality;
                                                urlPart.mTargetGcid = videoItem.gcid;
                                                urlPart.mTargetCid = videoItem.cid;
                                                urlPart.mTargetFileSize = videoItem.fileSize;
                                                urlPart.mTargetUrl = videoItem.url;
                                                urlPart.mSubtitleState = videoItem.subtitleState;
                                                urlParts.put(quality, urlPart);
                                            }
                                        }
                                    }
                                    // Replaces the part's map as a whole instead of merging into
                                    // the old entries.
                                    part.mUrlParts = urlParts;
                                    // The cursor's qualities are rebuilt only for parts flagged
                                    // for update, which matches the clearing done at the start of
                                    // load.
                                    if(part.mNeedUpdateUrlParts) {
                                        episode.refreshQualities() ;
                                    }
                                    success = true;
                                }
                            }

                            if (success) {
                                if (null != listener) {
                                    listener.onSuccess();
                                }
                            } else {
                                if (null != listener) {
                                    listener.onError(cmd);
                                }
                            }
                        }
                    }
                });
    }

    public void cancel() {
        running = false;
    }
}
