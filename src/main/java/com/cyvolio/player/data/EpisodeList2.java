package com.cyvolio.player.data;

import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoStream;

/**
 * 播放队列的数据接口，显示的内容应和播放器中某一时刻播放的对象相同
 */
public interface EpisodeList2 {

	public EpisodeList getEpisodeList();

	public VideoModule getVideoModule();

	public VideoStream getVideoStream();

	/** 当前播放的分集 */
	public int getEpisodeIndex();

	/** 当前播放的分段 */
	public int getPartIndex();

	public int getEpisodeTotal();

	public boolean hasPreviousEpisode();

	public boolean hasNextEpisode();

	/** 当前播放位置 */
	public EpisodeCursor getCursor();

	/** A cursor at the first part of the given episode; the current position stays. */
	public EpisodeCursor createCursor(int episodeIndex);

	public EpisodeCursor getPreviousCursor();

	public EpisodeCursor getNextCursor();

	/** Moves the current position to the episode. */
	public EpisodeCursor selectEpisode(int episodeIndex);

	public EpisodeCursor moveToPreviousEpisode();

	public EpisodeCursor moveToNextEpisode();
}
