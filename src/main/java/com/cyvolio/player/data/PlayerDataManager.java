/*
 * Keeps the playlist and starting position for the player in one process-wide instance. Callers
 * first store a list, an episode and part index, a module and a stream with prepare, then call
 * buildDataSource to wrap them in a DefaultEpisodePlaylist that becomes the current data source.
 * getDataInfo snapshots the list and the position, taking the live position from that data source
 * once one has been built.
 */
package com.cyvolio.player.data;

import com.alnolia.logging.DebugLog;
import com.cyvolio.player.config.PlayerConfig;
import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoStream;

import java.io.Serializable;

public class PlayerDataManager {
	private static PlayerDataManager instance;

	private EpisodeList episodeList;
	private int episodeIndex;
	private int episodePartIndex;
	private VideoModule videoModule;
	private VideoStream videoStream;

	private EpisodeList2 dataSource;

	private PlayerDataManager() {
	}

	public static PlayerDataManager getInstance() {
		if (null == instance) {
			instance = new PlayerDataManager();
		}
		return instance;
	}

	public synchronized void prepare(EpisodeList episodeList, int episodeIndex,
			int episodePartIndex, VideoModule videoModule, VideoStream videoStream) {
		if (PlayerConfig.enabled) {
			DebugLog.debug("PlayerDataManager preparePlayerVideoList");
		}

		// Validation runs before any field is assigned, so an illegal argument throws and leaves
		// the values from an earlier prepare intact.
		checkArguments(episodeList, episodeIndex, episodePartIndex, videoModule,
				videoStream);
		
		this.episodeList = episodeList;
		this.episodeIndex = episodeIndex;
		this.episodePartIndex = episodePartIndex;
		this.videoModule = videoModule;
		this.videoStream = videoStream;
	}

	/**
	 * 根据当前参数重新创建一个播放队列数据接口，参数非法时返回null
	 */
	public synchronized EpisodeList2 buildDataSource() {
		if (PlayerConfig.enabled) {
			DebugLog.debug("PlayerDataManager buildPlayerVideoList");
		}
		DefaultEpisodePlaylist episodePlaylist = null;
		// Any exception, including the one checkArguments throws when prepare was never called, is
		// printed and swallowed; the method then returns null and dataSource keeps its previous
		// value.
		try {

			checkArguments(episodeList, episodeIndex, episodePartIndex,
					videoModule, videoStream);

			episodePlaylist = new DefaultEpisodePlaylist(episodeList,
					episodeIndex, episodePartIndex, videoModule, videoStream);

			dataSource = episodePlaylist;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return episodePlaylist;
	}

	/**
	 * 获得当前播放数据的一份DataInfo
	 */
	public DataInfo getDataInfo() {
		DataInfo dataInfo = new DataInfo();
		dataInfo.mEpisodeList = this.episodeList;
		dataInfo.mVideoModule = this.videoModule;
		dataInfo.mVideoStream = this.videoStream;

		// The data source follows moves between episodes and parts after it is built, so its
		// position is preferred over the indexes given to prepare.
		if (null != dataSource) {
			dataInfo.mEpisodeIndex = dataSource.getEpisodeIndex();
			dataInfo.mEpisodePartIndex = dataSource.getPartIndex();
		} else {
			dataInfo.mEpisodeIndex = this.episodeIndex;
			dataInfo.mEpisodePartIndex = this.episodePartIndex;
		}

		return dataInfo;
	}

	private void checkArguments(EpisodeList episodeList, int episodeIndex,
			int episodePartIndex, VideoModule videoModule,
			VideoStream videoStream) {
		if (PlayerConfig.enabled) {
			DebugLog.debug("PlayerDataManager checkArgument episodeList,episodeIndex,episodePartIndex,videoModule,videoStream= "
					+ episodeList
					+ ","
					+ episodeIndex
					+ ","
					+ episodePartIndex
					+ ","
					+ videoModule
					+ "," + videoStream);
		}

		// For example a list with zero episodes, a part index of -1 or a null stream throws
		// IllegalArgumentException.
		if (null == episodeList || episodeIndex < 0 || episodePartIndex < 0
				|| episodeList.getEpisodeCount() <= 0 || null == videoModule
				|| null == videoStream) {
			throw new IllegalArgumentException(
					"PlayerDataManager checkArgument argument illegal");
		}

	}

	/**
	 * The snapshot refers to the same EpisodeList object as the manager, so later changes to that
	 * list show in both.
	 */
	static public class DataInfo implements Serializable
	{
		public EpisodeList mEpisodeList = null;
		public int mEpisodeIndex = 0;
		public int mEpisodePartIndex = 0;
		public VideoModule mVideoModule;
		public VideoStream mVideoStream = null;
	}
}
