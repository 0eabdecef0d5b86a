/*
 * Holds one adapter row: the videos placed in its columns and the index of the page they came
 * from, which serves as the row's header id.
 */
package com.alnolia.pad.business.homepage;

import com.alnolia.pad.business.homepage.po.VideoPo;

import java.util.ArrayList;
import java.util.List;

public class HomePageRow {

	private List<VideoPo> videos = new ArrayList<VideoPo>();
	private int pageIndex;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public List<VideoPo> getVideos() {
		return videos;
	}

	/**
	 * The video is inserted at the given index, so the adapter's columns 0 to 3 must be added in
	 * order, each at the list's current size.
	 */
	public void addVideo(VideoPo video, int position) {
		videos.add(position, video);
	}

}
