/*
 * Holds one episode as an ordered list of parts, each part carrying at most one play-URL record
 * per video quality in a map keyed by that quality. All fields are public and mutable, and the
 * getters hand back the live list, map and key set rather than copies, so every holder shares the
 * same objects. The guards treat a list or map set to null like an empty one. Both classes are
 * Serializable, so their field types must be serializable for an instance to be written.
 */
package com.cyvolio.player.data;

import com.alnolia.pad.framework.data.SelectableItem;
import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.constant.VideoStream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Episode extends SelectableItem implements Serializable
{
	// 数据结构

	// data
	public String mEpisodeId;
	public String mEpisodeLable;
	public String mEpisodeTitle;
	public String mEpisodeDate;
	public int mEpisodeIndex;

	/**
	 * A part's index is its position in this list, and addPart appends, so the order of adding
	 * decides the part order.
	 */
	public List<Part> mParts = new ArrayList<Part>();

	// method
	public void addPart(Part part) {
		// Null parts are dropped silently, so getPartTotal counts real parts only.
		if (null == mParts || null == part) {
			return;
		}
		mParts.add(part);
	}

	public Part getPartByIndex(int index) {
		// A negative or too large index gives null instead of throwing; with 3 parts, index 3
		// returns null.
		if (null == mParts || index < 0 || index >= mParts.size())
			return null;

		return mParts.get(index);
	}

	public int getPartTotal() {
		int totalCount = 0;
		if (null != mParts) {
			totalCount = mParts.size();
		}

		return totalCount;
	}

	public List<Part> getParts() {
		return mParts;
	}

	static public class Part implements Serializable {
		// data
		public String mPartId;
		public String mMovieId;
		public String mMovieTitle; // 电影名称
		public int mMovieType;
		public String mSubMovieId;
		public String mSubFileName;
		public int mPartIndex;
		public String mScreenShot;
		public String mPosterUrl;
		public VideoStream mVideoStream;
		public int mProductId;
		public String mSourceFrom;

		// for bt
		public int mBtIndex;
		public String mBtName;

		public String mOriginGcid;
		public String mOriginCid;
		public String mOriginUrl;
		public long mOriginFileSize = 0L;
		public long mOriginDuration = 0L;
		public String mFileName;
		public String mBtHashInfo;
		public boolean mNeedUpdateUrlParts = true;
		/**
		 * Being keyed by quality, the map holds at most one URL record per quality.
		 */
		public Map<VideoQuality, UrlPart> mUrlParts = new HashMap<VideoQuality, UrlPart>();

		public void addUrlPart(UrlPart urlPart) {
			if (null == mUrlParts || null == urlPart) {
				return;
			}

			// A record without a quality is ignored, and one whose quality is already present
			// replaces the older record.
			if (null != urlPart.mQuality) {
				mUrlParts.put(urlPart.mQuality, urlPart);
			}
		}

		public UrlPart getUrlPart(VideoQuality videoQuality) {
			if (null == mUrlParts || null == videoQuality) {
				return null;
			}

			return mUrlParts.get(videoQuality);
		}

		public Map<VideoQuality, UrlPart> getUrlParts() {
			return mUrlParts;
		}

		public Set<VideoQuality> getQualities() {
			// Returns null, not an empty set, when there are no URL records; otherwise the map's
			// live key set, which grows as records are added.
			if (null == mUrlParts || mUrlParts.size() <= 0) {
				return null;
			}

			return mUrlParts.keySet();
		}

		static public class UrlPart implements Serializable {
			// data
			public VideoQuality mQuality;
			public boolean mP2SUrlType;
			public String mTargetUrl;
			public String mTargetGcid;
			public String mTargetCid;
			public long mTargetFileSize = 0L;
			public long mTargetDuration = 0L;
			// 字幕
			public int mSubtitleState = 0;
		}
	}
}
