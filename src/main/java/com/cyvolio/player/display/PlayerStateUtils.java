/*
 * Answers yes/no questions about player state: which display mode is active, and whether a
 * playlist, cursor or part refers to network or local video. Every helper returns false for a null
 * argument and compares enum constants by identity. The cursor checks look at the cursor's own
 * stream type and also at its playlist's stream type, and a match in either one is enough.
 */
package com.cyvolio.player.display;

import android.text.TextUtils;

import com.cyvolio.player.constant.DisplayMode;
import com.cyvolio.player.constant.VideoStream;
import com.cyvolio.player.data.Episode;
import com.cyvolio.player.data.EpisodeCursor;
import com.cyvolio.player.data.EpisodeList2;

/**
 * 播放器相关状态的通用判断
 * 播放窗口显示模式、数据类型
 */
public class PlayerStateUtils {
    /**
     * 当前是否为全屏模式
     * 
     * @return
     */
    public static boolean isFullscreen(DisplayMode displayMode) {
        return displayMode != null && displayMode == DisplayMode.FULLSCREEN;
    }

    /**
     * 当前是否为小窗口模式
     * 
     * @return
     */
    public static boolean isWindow(DisplayMode displayMode) {
        return displayMode != null && displayMode == DisplayMode.WINDOW;
    }

    /**
     * 某部影片是否为网络视频
     * 
     * @param theMovieCursor
     * @return
     */
    public static boolean isNetworkStream(EpisodeList2 theMovieCursor) {
        if (null != theMovieCursor) {
            VideoStream stream = theMovieCursor.getVideoStream();
            if (null != stream && stream == VideoStream.NETWORK) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前的游标有网络视频
     * 
     * @param episodeCursor
     * @return
     */
    public static boolean hasNetworkStream(EpisodeCursor episodeCursor) {
        if (null != episodeCursor) {
            VideoStream stream = episodeCursor.getVideoStream();
            // getPlaylist() is dereferenced without a null check, so a cursor passed here must
            // have a playlist.
            VideoStream backstream = episodeCursor.getPlaylist().getVideoStream();
            // Either source being NETWORK counts. A cursor whose own stream is LOCAL still returns
            // true when its playlist is NETWORK, so hasNetworkStream and hasLocalStream can both
            // be true for the same cursor.
            if ((null != stream && stream == VideoStream.NETWORK) || (null != backstream && backstream == VideoStream.NETWORK)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前游标有本地视频
     * 
     * @param episodeCursor
     * @return
     */
    public static boolean hasLocalStream(EpisodeCursor episodeCursor) {
        if (null != episodeCursor) {
            VideoStream stream = episodeCursor.getVideoStream();
            // Same precondition as hasNetworkStream: the cursor must have a playlist.
            VideoStream backstream = episodeCursor.getPlaylist().getVideoStream();
            if ((null != stream && stream == VideoStream.LOCAL) || (null != backstream && backstream == VideoStream.LOCAL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前游标有 movieId，subMovieId
     * 
     * @param episodeCursor
     * @return
     */
    public static boolean hasMovieIds(EpisodeCursor episodeCursor) {
        if (null != episodeCursor) {
            Episode.Part part = episodeCursor.getPart();
            if (null != part) {
                String movieId = part.mMovieId;
                String subMovieId = part.mSubMovieId;
                // Both identifiers must be non-empty, and TextUtils.isEmpty treats null and ""
                // alike. A part with only a movie id returns false.
                if (!TextUtils.isEmpty(movieId) && !TextUtils.isEmpty(subMovieId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the part's own stream field only, with no playlist fallback, unlike the cursor checks
     * above.
     */
    public static boolean isPartNetwork(Episode.Part part) {
        if (null != part) {
            VideoStream stream = part.mVideoStream;
            if (null != stream && stream == VideoStream.NETWORK) {
                return true;
            }
        }
        return false;
    }
}
