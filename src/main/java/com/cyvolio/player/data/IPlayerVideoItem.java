/*
 * Describes one entry of an IPlayerVideoList: its episode and parts, source ids and URLs, title
 * and poster, and the set of qualities with the chosen one. It also exposes loading, download and
 * playback state, plus refresh and play actions that each implementation carries out.
 */
package com.cyvolio.player.data;

import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.constant.VideoStream;

import java.util.Set;

public interface IPlayerVideoItem {
    public boolean isAvailable();

    public IPlayerVideoList getVideoList();

    public Episode getEpisode();

    public int getIndex();

    public int getPartCount();

    public Episode.Part getCurrentPart();

    public Episode.Part.UrlPart getUrlPart();

    public boolean isLoading();

    public String getTitle();

    public String getPosterUrl();

    public String getOriginUrl();

    public String getGcid();

    public String getCid();

    public void refresh();

    public VideoStream getStream();

    public Episode.Part getMainPart();

    public Episode.Part getBackupPart();

    public Episode.Part getTrailerPart();

    public void play();

    public Episode.Part getLastPart();

    public String getTargetUrl();

    public Set<VideoQuality> getQualities();

    public VideoQuality getDefaultQuality();

    public VideoQuality resolveQuality(VideoQuality preferedQuality);

    public VideoQuality getQuality();

    public void setQuality(VideoQuality quality);

    public boolean isCompleted();

    public boolean isDownloading();

    public boolean isDownloadable();

    public boolean isPlayable();

    public String getFileName();
}
