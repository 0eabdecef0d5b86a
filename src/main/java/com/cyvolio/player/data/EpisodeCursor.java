package com.cyvolio.player.data;

import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.constant.VideoStream;

import java.util.Set;

/**
 * "分集-分段" 播放队列中特定分集-分段可见的数据接口，分集切换的数据查询接口可以通过该接口查询
 */
public interface EpisodeCursor {

	/**
	 * 获取当前播放队列
	 * 
	 * @return 播放队列
	 */
	public EpisodeList2 getDataSource();

	/**
	 * 返回当前播放的Episode数据
	 */
	public Episode getCurrentEpisode();

	/**
	 * 获取电影的名称
	 * 
	 * @return 电影的名称，eg：电影《广岛之恋》的 电影名称 为 广岛之恋
	 */
	public String getMovieTitle();

	/**
	 * 获取当前播放的电影子剧名称
	 * 
	 * @return 子剧名称
	 */
	public String getPartName();

	/**
	 * 获取当前Part本地保存的视频文件名
	 */
	public String getFileName();

	/**
	 * 获取当前分段的索引
	 * 
	 * @return 当前分段的索引
	 */
	public int getPartIndex();

	/**
	 * 获取当前电影中子剧的索引
	 * 
	 * @return 电影中子剧的索引
	 */
	public int getEpisodeIndex();

	/**
	 * 获取当前播放视频的来源
	 * 
	 * @return 当前播放视频的来源
	 */
	public String getSourceFrom();

	/**
	 * 获取电影海报的图片地址
	 * 
	 * @return 电影海报的图片地址
	 */
	public String getPosterUrl();

	/**
	 * 当前播放的视频流类型
	 * 
	 * @return 视频流类型，参见{@link VideoStream}
	 */
	VideoStream getVideoStream();

	/**
	 * 获取当前播放视频的清晰度
	 * 
	 * @return 当前播放视频的清晰度
	 */
	public VideoQuality getQuality();

	/**
	 * 设置当前播放的视频的清晰度
	 * 
	 * @param quality
	 *            清晰度，见{@link VideoQuality}
	 */
	public void setQuality(VideoQuality quality);

	/**
	 * 获取当前视频所拥有的所有清晰度
	 * 
	 * @return 当前视频所拥有的所有清晰度
	 */
	public Set<VideoQuality> getAvailableQualities();

	/**
	 * 获取当前正在播放的part
	 * 
	 * @return 当前正在播放的part
	 */
	Episode.Part getCurrentPart();

	/**
	 * 获取当前正在播放的part的urlPart
	 * 
	 * @return 当前正在播放的part的urlPart
	 */
	Episode.Part.UrlPart getCurrentUrlPart();

	/**
	 * 获取当前正在播放的影视剧的下一个part
	 * 
	 * @return 下一个part
	 */
	Episode.Part getNextPart();

	/**
	 * 获取当前正在播放的影视剧的上一个part
	 * 
	 * @return 上一个part
	 */
	Episode.Part getPreviousPart();

	/**
	 * 获取当前正在播放的影视剧的第一个part
	 * 
	 * @return 当前正在播放的影视剧的第一个part
	 */
	Episode.Part getFirstPart();

	/**
	 * 获取当前正在播放的影视剧的最后一个part
	 * 
	 * @return 当前正在播放的影视剧的最后一个part
	 */
	Episode.Part getLastPart();

	/**
	 * 是否是预告片
	 * 
	 * @return 是预告片返回true，否则为false
	 */
	boolean isTrailer();

	/**
	 * 是否有下一个part
	 * 
	 * @return 是否有下一个part
	 */
	boolean hasNextPart();

	/**
	 * 是否有前一个part
	 * 
	 * @return 是否有前一个part
	 */
	boolean hasPreviousPart();

	/**
	 * 是否是第一集
	 * 
	 * @return 是否是第一集
	 */
	boolean isFirstEpisode();

	/**
	 * 是否是最后一集
	 * 
	 * @return 是否是最后一集
	 */
	boolean isLastEpisode();

	/**
	 * 播放下一集或者下一段（若有）
	 */
	void playNext();

	/**
	 * 播放上一集或者上一分段（若有）
	 */
	void playPrevious();

	/**
	 * 获得默认清晰度
	 * 
	 * @return 默认清晰度
	 */
	VideoQuality getDefaultQuality();

	/**
	 * 根据给定的清晰度返回合适的清晰度
	 * 
	 * @param quality
	 *            清晰度
	 * @return 合适的清晰度
	 */
	VideoQuality getAvailableQuality(VideoQuality quality);

	/**
	 * 获取视频是否可以下载
	 * 
	 * @return 视频是否可以下载
	 */
	boolean isDownloadable();

	/**
	 * 获取字幕的文件名
	 * 
	 * @return 字幕的文件名
	 */
	String getSubFileName();

	/**
	 * 获取字幕的MovieId
	 * 
	 * @return 字幕的MovieId 当获取字幕时需要
	 */
	String getSubMovieId();
}
