package com.cyvolio.player.data;

import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoStream;

/**
 * 播放队列的数据接口，显示的内容应和播放器中某一时刻播放的对象相同
 */
public interface EpisodeList2 {

	/**
	 * PlayerDataManager.getDataInfo reads getEpisodeIndex and getEpisodePartIndex from the most
	 * recently built playlist, so implementations should report the position now playing, in line
	 * with the rule above that the data shown follows what the player is playing.
	 */
	public EpisodeList getEpisodeList();

	/**
	 * 获取特定index的EpisodeState数据
	 * 
	 * @param index
	 * @return 特定index的EpisodeState数据
	 */
	public EpisodeCursor getEpisodeState(int index);

	/**
	 * 获取当前对象的部分State
	 * 
	 * @return 部分State
	 */
	public EpisodeCursor getCurrentState();

	/**
	 * 获取当前播放队列的模块
	 * 
	 * @return 当前播放队列的模块
	 */
	public VideoModule getVideoModule();

	/**
	 * 获取当前播放队列的stream
	 * 
	 * @return 当前播放队列的stream
	 */
	public VideoStream getVideoStream();

	/**
	 * 当一部电影的中子剧的索引
	 * 
	 * @return 电影中子剧的索引
	 */
	public int getEpisodeIndex();

	/**
	 * 当前电影总分段的索引
	 * 
	 * @return 电影的索引
	 */
	public int getEpisodePartIndex();

	/**
	 * 返回所有具有列表性质的数据集合总个数
	 * 
	 * @return 当前数据列表的总个数
	 */
	public int getPartCount();

	/**
	 * 是否是预告片
	 * 
	 * @return 是预告片返回true，否则为false
	 */
	boolean isTrailer();

	/**
	 * 获取当前播放视频是否支持下载
	 * 
	 * @return 当前播放视频是否支持下载
	 */
	public boolean isDownloadable();

	/**
	 * 获取下一个part
	 * @return 下一个part
	 */
	public EpisodeCursor getNextState();

	/**
	 * 获取上一个part
	 * @return 上一个part
	 */
	public EpisodeCursor getPreviousState();

	/**
	 * 获取第一个part
	 * @return 第一个part
	 */
	public EpisodeCursor getFirstState();

	/**
	 * 获取最后一个part
	 * @return 最后一个part
	 */
	public EpisodeCursor getLastState();

	/**
	 * 获取当前对象在数据总集合中的EpisodeState
	 * 
	 * @return 当前对象在数据总集合中的EpisodeState
	 */
	public EpisodeCursor getEpisodeStateAt(int index);
}
