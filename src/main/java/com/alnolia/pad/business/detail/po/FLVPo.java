/*
 * Describes one episode of a movie: its index, title, play count and the array of segment URLs
 * with their quality levels.
 */
package com.alnolia.pad.business.detail.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class FLVPo extends SelectableItem {

	public String movie_id;

	// 集号
	public int episode_index;

	// 集名称
	public String episode_title;

	public int chaptertype;

	public String playtimes;
	// 每集分段信息
	public FLVPlayUrlPo[] urls;

}
