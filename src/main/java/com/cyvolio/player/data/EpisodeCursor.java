package com.cyvolio.player.data;

import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.constant.VideoStream;

import java.util.Set;

/**
 * "分集-分段" 播放队列中特定分集-分段可见的数据接口，分集切换的数据查询接口可以通过该接口查询
 */
public interface EpisodeCursor {

	public EpisodeList2 getPlaylist();

	public Episode getEpisode();

	public VideoStream getVideoStream();

	public int getEpisodeIndex();

	public int getPartIndex();

	public int getPartTotal();

	public VideoQuality getCurrentQuality();

	/** Selects the quality, or the next lower one the part has; null when none. */
	public VideoQuality selectQuality(VideoQuality quality);

	public Set<VideoQuality> getAvailableQualities();

	public boolean hasQuality(VideoQuality quality);

	public Episode.Part getPart();

	public Episode.Part getPartByIndex(int partIndex);

	public Episode.Part getPreviousPart();

	public Episode.Part getNextPart();

	public Episode.Part selectPart(int partIndex);

	public Episode.Part moveToPreviousPart();

	public Episode.Part moveToNextPart();

	public Episode.Part.UrlPart getUrlPart();

	public Episode.Part.UrlPart getUrlPartForQuality(VideoQuality quality);

	public boolean hasPreviousPart();

	public boolean hasNextPart();

	public String getUrlForQuality(VideoQuality quality);

	/** 当前清晰度的播放地址 */
	public String getUrl();

	public String getEpisodeListTitle();

	public String getEpisodeTitle();

	public String getEpisodeLable();

	public String getPartPositionLabel();

	public String getDisplayTitle();

	/** Takes the qualities of the part's play URLs anew, once they have been resolved. */
	public void refreshQualities();

	/** Forgets the qualities, so that the play URLs are resolved again. */
	public void clearQualities();

	public void setPreferredQuality(VideoQuality quality);

	public VideoQuality getPreferredQuality();

	public boolean isP2SUrlType();

	public String getEpisodeDate();

	public String getUpdateInfo();

	public boolean isPubnetUrl();

	public boolean isLocalPathUrl();

	public boolean isNotTrailer();
}
