/*
 * Plain serializable container for an ordered list of episodes plus list-level metadata; an
 * episode's index is its position in mEpisodeList, and lookups return null rather than throwing
 * when the index is out of range or the list is null.
 */
package com.cyvolio.player.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 数据结构
public class EpisodeList implements Serializable {
	// data
	public String mEpisodeListId;
	public String mEpisodeListType;
	public boolean mEpisodeListIsTrailer;
	public String mEpisodeListTitle;
	public String mEpisodeListUpdateInfo;
	public boolean mEpisodeListDownloadable;

	public List<Episode> mEpisodeList = new ArrayList<Episode>();

	// method
	public void addEpisode(Episode episode) {
		// Null episodes are skipped, so the count covers real episodes only.
		if (null == mEpisodeList || null == episode) {
			return;
		}
		mEpisodeList.add(episode);
	}

	public Episode getEpisode(int index) {
		if (null == mEpisodeList || index < 0 || index >= mEpisodeList.size())
			return null;

		return mEpisodeList.get(index);
	}

	public int getEpisodeCount() {
		int totalCount = 0;
		if (null != mEpisodeList) {
			totalCount = mEpisodeList.size();
		}
		return totalCount;
	}
}
