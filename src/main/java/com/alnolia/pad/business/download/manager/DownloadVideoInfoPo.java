/*
 * Carries the video details needed to start a download and is built only through the static
 * factories. instanceForLixian fills the group, episode and screenshot fields for the
 * offline-space source. instanceForKankan keeps the given episode, list and movie objects, and
 * instanceForKankanPlayer assembles minimal versions of those objects from flat values. Each
 * factory sets profile.
 */
package com.alnolia.pad.business.download.manager;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo.PartPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

/** 任务相关视频信息 */
public class DownloadVideoInfoPo extends SelectableItem {

    /**
     * Private so that instances come only from the factories.
     */
    private DownloadVideoInfoPo() {
    }

    public static DownloadVideoInfoPo instanceForLixian(String groupId, String episodeId, String screenShot,
            String title, int profile) {
        DownloadVideoInfoPo info = new DownloadVideoInfoPo();
        // The type is the cloud group, while sourceType records the offline space.
        info.type = DownloadGroupPo.TYPE_YUNBO;
        info.sourceType = DownloadGroupPo.TYPE_LIXIAN;
        info.groupId = groupId;
        info.episodeId = episodeId;
        info.profile = profile;
        info.screenShot = screenShot;
        info.title = title;
        return info;
    }

    public static DownloadVideoInfoPo instanceForKankan(EpisodePo episode, EpisodeListPo episodeList, MoviePo movie,
            int profile) {
        DownloadVideoInfoPo info = new DownloadVideoInfoPo();
        info.episode = episode;
        info.episodeList = episodeList;
        info.movie = movie;
        info.profile = profile;
        return info;
    }

    public static DownloadVideoInfoPo instanceForKankanPlayer(int movieId, String movieTitle,
            String moviePoster, int episodeIndex, int episodeId, String episodeSnapshot,
            int episodeNum, String listTitle, String episodeTitle, int profile, String url) {

        DownloadVideoInfoPo info = new DownloadVideoInfoPo();

        // The stored profile is converted, but the URL entry below keeps the raw value.
        info.profile = convertProfile(profile);
        MoviePo movie = new MoviePo();
        movie.id = movieId;
        movie.title = movieTitle;
        movie.poster = moviePoster;
        info.movie = movie;

        PartPo.UrlPo urlPo = new PartPo.UrlPo();
        urlPo.profile = profile;
        urlPo.url = url;

        PartPo part = new PartPo(1);
        part.index = episodeIndex;
        part.id = episodeId;
        part.screen_shot = episodeSnapshot;
        part.addURL(urlPo, 0);

        EpisodePo episode = new EpisodePo();
        episode.index = episodeNum;
        // The episode holds exactly this one part.
        episode.parts = new PartPo[] { part };
        episode.title = episodeTitle;
        info.episode = episode;

        EpisodeListPo episodeList = new EpisodeListPo();
        episodeList.title = listTitle;
        info.episodeList = episodeList;
        return info;
    }

    /** 转换清晰度 */
    private static int convertProfile(int profile) {
        // Example: 2 becomes 3; 1 and any unlisted value become 2.
        switch (profile) {
            case -1:
                profile = 0;
                break;
            case 0:
                profile = 1;
                break;
            case 2:
                profile = 3;
                break;
            case 3:
                profile = 4;
                break;
            default:
                profile = 2;
        }

        return profile;
    }

    // 视频类型 DownloadGroupPo.TYPE_*
    int type = DownloadGroupPo.TYPE_VIDEO;

    // 离线专用类型
    int sourceType;

    /**
     * Set only by the offline-space factory.
     */
    String groupId;
    String episodeId;
    int profile;
    String screenShot;
    String title;

    // 点播视频相关信息
    EpisodePo episode;
    EpisodeListPo episodeList;
    MoviePo movie;
}
