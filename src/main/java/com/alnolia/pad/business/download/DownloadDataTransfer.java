/*
 * Holds at most one pending episode list, movie and play info in static fields shared by the whole
 * process. Each take method returns the stored value and clears it, so a second take returns null
 * until the next set. A set before the take replaces the earlier value.
 */
package com.alnolia.pad.business.download;

import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.cyvolio.common.yunbo.XLYB_PLAYINFO;

/**
 * 下载模块数据临时传递器，用于临时保存、传递数据，辅助完成执行下载操作
 */
public class DownloadDataTransfer {

    private static EpisodeListPo pendingEpisodeList;
    private static MoviePo pendingMovie;
    private static XLYB_PLAYINFO pendingPlayInfo;

    public static void setPendingEpisodeList(EpisodeListPo episodeListPo) {
        DownloadDataTransfer.pendingEpisodeList = episodeListPo;
    }

    public static EpisodeListPo takePendingEpisodeList() {
        final EpisodeListPo result = pendingEpisodeList;
        pendingEpisodeList = null;
        return result;
    }

    public static void setPendingMovie(MoviePo moviePo) {
        DownloadDataTransfer.pendingMovie = moviePo;
    }

    public static MoviePo takePendingMovie() {
        final MoviePo result = pendingMovie;
        pendingMovie = null;
        return result;
    }

    public static void setPendingPlayInfo(XLYB_PLAYINFO playInfo) {
        pendingPlayInfo = playInfo;
    }

    public static XLYB_PLAYINFO takePendingPlayInfo() {
        final XLYB_PLAYINFO result = pendingPlayInfo;
        pendingPlayInfo = null;
        return result;
    }

}
