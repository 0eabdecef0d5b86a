/*
 * Tracks one position inside an EpisodeList2's episode list, that is one episode and one part of
 * it, plus the quality chosen for that part. The constructor clamps the requested indices and
 * starts at the lowest available quality; selectPart and refreshQualities reload the available set
 * from the part and keep the current quality if possible, stepping down otherwise. The URL, the
 * p2s flag and the path checks all read the part's UrlPart for currentQuality, so they change
 * whenever the quality or part changes. The preferred quality is only stored and returned here.
 */
package com.cyvolio.player.data;

import android.text.TextUtils;

import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.constant.VideoStream;

import java.util.Set;

public class DefaultEpisodeCursor implements EpisodeCursor {

	private EpisodeList2 playlist;
	private EpisodeList episodeList;
	private Episode episode;
	private Episode.Part part;
	private int episodeIndex;
	private int partIndex;
	private VideoStream videoStream;
	private VideoQuality currentQuality;
	private VideoQuality preferredQuality;
	/**
	 * Taken from part.getQualities(); clearQualities sets it to null, after which hasQuality is
	 * false and selectQuality returns null.
	 */
	private Set<VideoQuality> availableQualities;

	// topDown 为 true 时从最高清晰度开始选取，否则从最低清晰度开始
	private VideoQuality pickQuality(Set<VideoQuality> qualities, boolean topDown) {
		VideoQuality pickedQuality = null;
		if (qualities != null) {
			if (topDown) {
				if (qualities.contains(VideoQuality.P1080)) {
					pickedQuality = VideoQuality.P1080;
				} else if (qualities.contains(VideoQuality.P720)) {
					pickedQuality = VideoQuality.P720;
				} else if (qualities.contains(VideoQuality.P480)) {
					pickedQuality = VideoQuality.P480;
				} else if (qualities.contains(VideoQuality.P320)) {
					pickedQuality = VideoQuality.P320;
				} else if (qualities.contains(VideoQuality.ORIGIN)) {
					pickedQuality = VideoQuality.ORIGIN;
				}
			} else {
				if (qualities.contains(VideoQuality.P320)) {
					pickedQuality = VideoQuality.P320;
				} else if (qualities.contains(VideoQuality.P480)) {
					pickedQuality = VideoQuality.P480;
				} else if(qualities.contains(VideoQuality.P720)) {
					pickedQuality = VideoQuality.P720;
				} else if (qualities.contains(VideoQuality.P1080)) {
					pickedQuality = VideoQuality.P1080;
				} else if (qualities.contains(VideoQuality.ORIGIN)) {
					pickedQuality = VideoQuality.ORIGIN;
				}
			}
		}
		
		return pickedQuality;
	}
	
	private boolean hasAvailableQualities() {
		return availableQualities != null
				&& availableQualities.size() > 0;
	}
	
	/**
	 * Requires an episode list with at least one episode; the episode index is clamped first
	 * because getPartTotal reads this.episode, which must already be set before the part index can
	 * be clamped.
	 */
	public DefaultEpisodeCursor(EpisodeList2 playlist, int newEpisodeIndex, int newPartIndex) {
		this.playlist = playlist;
		this.episodeList = playlist.getEpisodeList();
		// Negative requests become 0 and too-large ones become the last index, e.g. with 5
		// episodes a request of 9 becomes 4.
		if (newEpisodeIndex <= 0) {
			newEpisodeIndex = 0;
		} else if (newEpisodeIndex >= episodeList.getEpisodeCount()) {
			newEpisodeIndex = episodeList.getEpisodeCount() - 1;
		}
		this.episodeIndex = newEpisodeIndex;
		this.episode = episodeList.getEpisode(episodeIndex);
		if (newPartIndex <= 0) {
			newPartIndex = 0;
		} else if (newPartIndex >= getPartTotal()) {
			newPartIndex = getPartTotal() - 1;
		}
		this.partIndex = newPartIndex;
		this.part = episode.getPartByIndex(partIndex);
		this.videoStream = part.mVideoStream;
		this.availableQualities = part.getQualities();
		// A new cursor always starts at the lowest available quality.
		this.currentQuality = pickQuality(availableQualities, false);
	}

	@Override
	public EpisodeList2 getPlaylist() {
		return playlist;
	}

	@Override
	public Episode getEpisode() {
		return episode;
	}

	@Override
	public VideoStream getVideoStream() {
		return videoStream;
	}
	
	@Override
	public int getEpisodeIndex() {
		return episodeIndex;
	}
	
	@Override
	public int getPartIndex() {
		return partIndex;
	}
	
	public int getPartTotal() {
		return episode.getPartTotal();
	}

	@Override
	public VideoQuality getCurrentQuality() {
		return currentQuality;
	}

	/**
	 * Returns the quality actually chosen, which may be lower than the one asked for, or null when
	 * nothing is available or the request is null or has an id below -1; currentQuality changes
	 * only when a match is found.
	 */
	@Override
	public VideoQuality selectQuality(VideoQuality quality) {
		if (!hasAvailableQualities()) {
			return null;
		} else if (quality == null
				|| quality.getQualityId() < -1) {
			return null;
		}
		
		// 请求的清晰度不可用时逐级降低，降到原画时改为从可用清晰度中选取
		if (hasQuality(quality)) {
			currentQuality = quality;
		} else {
			// Steps to the quality whose id is one lower and retries through the recursive call
			// below.
			VideoQuality lowerQuality = VideoQuality.fromId(quality.getQualityId() - 1);
			// Stepping down to ORIGIN is replaced by the lowest available quality, so ORIGIN is
			// only reached this way when it is the sole available entry; e.g. with {P320, ORIGIN}
			// a miss that steps to ORIGIN lands on P320.
			if (lowerQuality == VideoQuality.ORIGIN) {
				lowerQuality = pickQuality(availableQualities, false);
			}
			// The recursion ends because a pickQuality result is in the set, while a null from
			// fromId or pickQuality ends it with null.
			return selectQuality(lowerQuality);
		}
		
		return currentQuality;
	}

	@Override
	public Set<VideoQuality> getAvailableQualities() {
		return availableQualities;
	}

	public boolean hasQuality(VideoQuality quality) {
		if (!hasAvailableQualities()) {
			return false;
		} else if (quality == null) {
			return false;
		}
		
		return availableQualities.contains(quality);
	}

	@Override
	public Episode.Part getPart() {
		return part;
	}

	public Episode.Part getPartByIndex(int pIndex) {
		return episode.getPartByIndex(pIndex);
	}

	@Override
	public Episode.Part getPreviousPart() {
		Episode.Part previousPart = null;
		if (hasPreviousPart()) {
			previousPart = getPartByIndex(partIndex - 1);
		}
		return previousPart;
	}

	@Override
	public Episode.Part getNextPart() {
		Episode.Part nextPart = null;
		if (hasNextPart()) {
			nextPart = getPartByIndex(partIndex + 1);
		}
		return nextPart;
	}

	/**
	 * When getPartByIndex gives null no field changes and null is returned.
	 */
	public Episode.Part selectPart(int newPartIndex) {
		Episode.Part newPart = episode.getPartByIndex(newPartIndex);
		if (newPart != null) {
			partIndex = newPartIndex;
			part = newPart;
			
			this.videoStream = part.mVideoStream;
			// The quality in use before the switch is recorded as preferred before the available
			// set is replaced.
			setPreferredQuality(currentQuality);
			availableQualities = part.getQualities();
			// Keeps the previous quality if the new part has it, otherwise steps down; a null
			// result falls back to the new part's lowest quality.
			currentQuality = selectQuality(currentQuality);
			if (currentQuality == null) {
				currentQuality = pickQuality(availableQualities, false);
			}
		}
		
		return newPart;
	}
	
	@Override
	public Episode.Part moveToPreviousPart() {
		Episode.Part previousPart = null;
		if (hasPreviousPart()) {
			previousPart = selectPart(partIndex - 1);
		}
		return previousPart;
	}

	@Override
	public Episode.Part moveToNextPart() {
		Episode.Part nextPart = null;
		if (hasNextPart()) {
			nextPart = selectPart(partIndex + 1);
		}
		return nextPart;
	}

	@Override
	public Episode.Part.UrlPart getUrlPart() {
		return getUrlPartForQuality(currentQuality);
	}

	public Episode.Part.UrlPart getUrlPartForQuality(VideoQuality quality) {
		return part.getUrlPart(quality);
	}

	@Override
	public boolean hasPreviousPart() {
		return partIndex > 0;
	}

	@Override
	public boolean hasNextPart() {
		// With 3 parts this is true for indices 0 and 1 only.
		return partIndex >= 0 && partIndex < getPartTotal() - 1;
	}

	public String getUrlForQuality(VideoQuality quality) {
		Episode.Part.UrlPart urlPart = part.getUrlPart(quality);
		return urlPart != null ? urlPart.mTargetUrl : null;
	}
	
	@Override
	public String getUrl() {
		return getUrlForQuality(currentQuality);
	}

	@Override
	public String getEpisodeListTitle() {
		return episodeList.mEpisodeListTitle;
	}

	@Override
	public String getEpisodeTitle() {
		return episode.mEpisodeTitle;
	}
	
	@Override
	public String getEpisodeLable() {
		return episode.mEpisodeLable;
	}

	/**
	 * Only episodes with exactly two or three parts get a position label; any other total gives
	 * null, which getDisplayTitle then leaves out.
	 */
	public String getPartPositionLabel() {
		String label = null;
		switch (getPartTotal()) {
		case 2:
			if (partIndex == 0)
				label = "上";
			else if (partIndex == 1)
				label = "下";
			break;
		case 3:
			if (partIndex == 0)
				label = "上";
			else if (partIndex == 1)
				label = "中";
			else if (partIndex == 2)
				label = "下";
			break;
		}
		
		return label;
	}
	
	@Override
	public String getDisplayTitle() {
		// Joins the non-empty pieces with single spaces, e.g. list title "Show", episode title "Ep
		// 2" and the second of two parts give "Show Ep 2 下".
		StringBuilder sb = new StringBuilder();
		String epListTitle = getEpisodeListTitle();
		String epTitle = getEpisodeTitle();
		String partPositionLabel = getPartPositionLabel();
		if (!TextUtils.isEmpty(epListTitle)) {
			sb.append(epListTitle);
		}
		if (!TextUtils.isEmpty(epTitle)) {
			sb.append(" ").append(epTitle);
		}
		if (!TextUtils.isEmpty(partPositionLabel)) {
			sb.append(" ").append(partPositionLabel);
		}
		
		return sb.toString();
	}
	
	@Override
	public void refreshQualities() {
		Episode.Part part = getPart();
		if (part != null) {
			availableQualities = part.getQualities();
			currentQuality = selectQuality(currentQuality);
			if (currentQuality == null) {
				currentQuality = pickQuality(availableQualities, false);
			}
		}
	}
	
	@Override
	public void clearQualities() {
		availableQualities = null;
		currentQuality = null;
	}
	
	@Override
	public void setPreferredQuality(VideoQuality quality) {
		preferredQuality = quality;
	}
	
	@Override
	public VideoQuality getPreferredQuality() {
		return preferredQuality;
	}
	
	@Override
	public boolean isP2SUrlType() {
		// False whenever the part has no UrlPart for the current quality.
		boolean p2sUrlType = false;
		Episode.Part.UrlPart urlPart = getUrlPart();
		if (urlPart != null) {
			p2sUrlType = urlPart.mP2SUrlType;
		}
		
		return p2sUrlType;
	}
	
	@Override
	public String getEpisodeDate() {
		return episode.mEpisodeDate;
	}
	
	@Override
	public String getUpdateInfo() {
		String info = episodeList.mEpisodeListUpdateInfo;
		// Never returns null; a missing update info becomes an empty string.
		return TextUtils.isEmpty(info) ? "" : info;
	}
	
	@Override
	public boolean isPubnetUrl() {
		// True only when the current quality's target url contains the fixed host string.
		boolean isPunet = false;
		Episode.Part.UrlPart urlPart = getUrlPart();
		if (urlPart != null) {
			String url = urlPart.mTargetUrl;
			if (url != null)
				isPunet = url.contains("p2p.media.example");
		}
		return isPunet;
	}

	@Override
	public boolean isLocalPathUrl() {
		boolean p2s = false;
		Episode.Part.UrlPart urlSet = getUrlPart();
		if (urlSet != null) {
			String url = urlSet.mTargetUrl;
			if (url != null) {
				// A url starting with "/" is treated as an absolute local file path.
				p2s = url.startsWith("/");
			}
		}
		return p2s;
	}

	@Override
	public boolean isNotTrailer() {
		return !episodeList.mEpisodeListIsTrailer;
	}
}
