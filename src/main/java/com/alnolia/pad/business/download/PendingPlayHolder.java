/*
 * Static one-slot handoff for a movie, its episode list and a play-info object between screens.
 * Each set call overwrites any unread value, and each take call returns the stored value and
 * clears the slot, so the value is read at most once and a second take returns null. The slots are
 * static, so every caller in the process shares them.
 */
package com.alnolia.pad.business.download;

import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.cyvolio.common.yunbo.XLYB_PLAYINFO;

public class PendingPlayHolder {
	
	/**
	 * Null means nothing is waiting; each field is written by its setter and emptied by its take
	 * method.
	 */
	private static EpisodeListPo pendingEpisodeList=null;
	private static MoviePo pendingMovie=null;
	private static XLYB_PLAYINFO pendingPlayInfo=null;
	
	public static void setPendingEpisodeList(EpisodeListPo pendingEpisodeList) {
		PendingPlayHolder.pendingEpisodeList = pendingEpisodeList;
	}
	
	public static EpisodeListPo takePendingEpisodeList() {
		// Read, then clear: the caller gets the pending list and the slot is left empty.
		EpisodeListPo oldList=pendingEpisodeList;
		pendingEpisodeList=null;
		return oldList;
	}

	public static void setPendingMovie(MoviePo pendingMovie) {
		PendingPlayHolder.pendingMovie = pendingMovie;
	}

	public static MoviePo takePendingMovie() {
		MoviePo oldMovie=pendingMovie;
		pendingMovie=null;
		return oldMovie;
	}

	public static void setPendingPlayInfo(XLYB_PLAYINFO pendingPlayInfo) {
		PendingPlayHolder.pendingPlayInfo = pendingPlayInfo;
	}

	public static XLYB_PLAYINFO takePendingPlayInfo() {
		XLYB_PLAYINFO oldPlayInfo=pendingPlayInfo;
		pendingPlayInfo=null;
		return oldPlayInfo;
	}

}
