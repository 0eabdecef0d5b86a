/*
 * Wraps one part of one episode from a video list as the playable item. It tracks the selected
 * episode and part, the part's stream, the set of qualities the part offers and the chosen
 * quality. The constructor clamps both indexes and starts at the lowest offered quality.
 * selectPart and the moves built on it replace the part and re-resolve the quality against the new
 * part's set. play() drops the quality state, and refresh() rebuilds it from the main part after
 * its URL parts change, so URL-based getters return null or false in between.
 */
package com.cyvolio.player.data;

import android.text.TextUtils;

import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.constant.VideoStream;

import java.util.Set;

public class PlayerVideoItemImpl implements IPlayerVideoItem {
	
	private IPlayerVideoList videoList;
	private EpisodeList episodeList;
	
	private int episodeIndex;
	private Episode episode;
	
	private int partIndex;
	private Episode.Part part;
	
	private VideoStream stream;
	private Set<VideoQuality> qualities;
	
	private VideoQuality quality;

	/**
	 * Holds only what setQuality receives and getDefaultQuality returns; quality resolution never
	 * reads it.
	 */
	private VideoQuality artQuality;
	
	public PlayerVideoItemImpl(IPlayerVideoList videoList, int index, int partIndex) {
		this.videoList = videoList;
		this.episodeList = videoList.getEpisodeList();
		
		// Clamps the requested episode into 0..count-1, e.g. 7 with 5 episodes becomes 4 and -3
		// becomes 0.
		if (index <= 0) {
			this.episodeIndex = 0;
		}
		else if (index >= episodeList.getEpisodeCount()) {
			this.episodeIndex = episodeList.getEpisodeCount() - 1;
		}
		else {
			this.episodeIndex = index;
		}
		this.episode = this.episodeList.getEpisode(episodeIndex);
		
		// The part clamp uses getPartCount2, which reads episode, so episode must be assigned
		// before this point.
		if (partIndex <= 0) {
			this.partIndex = 0;
		}
		else if (partIndex >= this.getPartCount2()) {
			this.partIndex = getPartCount2() - 1;
		}
		else {
			this.partIndex = partIndex;
		}
		
		this.part = episode.getPartByIndex(this.partIndex);
		this.stream = this.part.stream;
		this.qualities = this.part.getQualities();
		// A new item starts at the lowest offered quality, or null when the set holds none of the
		// five listed qualities.
		this.quality = this.chooseQuality(this.qualities, false);
	}
	
	// Picks the highest available quality when preferHigh is set, otherwise the lowest.
	private VideoQuality chooseQuality(Set<VideoQuality> qualities, boolean preferHigh) {
		// Returns null for a null set or for one holding none of the five listed qualities; ORIGIN
		// is the last resort in both orders.
		VideoQuality result = null;
		
		if (qualities != null) {
			if (preferHigh) {
				if (qualities.contains(VideoQuality.P1080)) {
					result = VideoQuality.P1080;
				}
				else if (qualities.contains(VideoQuality.P720)) {
					result = VideoQuality.P720;
				}
				else if (qualities.contains(VideoQuality.P480)) {
					result = VideoQuality.P480;
				}
				else if (qualities.contains(VideoQuality.P320)) {
					result = VideoQuality.P320;
				}
				else if (qualities.contains(VideoQuality.ORIGIN)) {
					result = VideoQuality.ORIGIN;
				}
			}
			else {
				if (qualities.contains(VideoQuality.P320)) {
					result = VideoQuality.P320;
				}
				else if (qualities.contains(VideoQuality.P480)) {
					result = VideoQuality.P480;
				}
				else if (qualities.contains(VideoQuality.P720)) {
					result = VideoQuality.P720;
				}
				else if (qualities.contains(VideoQuality.P1080)) {
					result = VideoQuality.P1080;
				}
				else if (qualities.contains(VideoQuality.ORIGIN)) {
					result = VideoQuality.ORIGIN;
				}
			}
		}
		
		return result;
	}
	
	private boolean hasQualities() {
		return (this.qualities != null && this.qualities.size() > 0);
	}
	
	@Override
	public IPlayerVideoList getVideoList() {
		return videoList;
	}

	@Override
	public Episode getEpisode() {
		return episode;
	}

	@Override
	public VideoStream getStream() {
		return stream;
	}
	
	@Override
	public int getIndex() {
		return episodeIndex;
	}
	
	@Override
	public int getPartCount() {
		return partIndex;
	}
	
	public int getPartCount2() {
		return episode.getPartTotal();
	}
	@Override
	public VideoQuality getQuality() {
		return quality;
	}

	// Falls back to the next lower quality when the requested one is not available.
	@Override
	public VideoQuality resolveQuality(VideoQuality quality) {
		VideoQuality result = null;
		
		// A null request, or no qualities (as after play()), returns null without recursing. On a
		// miss the id steps down by one and the method recurses. Landing on ORIGIN jumps to the
		// lowest offered quality instead, and an id that fromId cannot map ends the chain with
		// null. Only a hit assigns this.quality, so a null result leaves the previous quality in
		// place.
		if (hasQualities() && quality != null && quality.getQualityId() >= -1) {
			if (isQualityAvailable(quality)) {
				result = this.quality = quality;
			}
			else {
				VideoQuality temp = VideoQuality.fromId(quality.getQualityId() - 1);
				if (temp == VideoQuality.ORIGIN) {
					temp = this.chooseQuality(this.qualities, false);
				}
				
				result = resolveQuality(temp);
			}
		}
		
		return result;
	}

	@Override
	public Set<VideoQuality> getQualities() {
		return qualities;
	}
	
	public boolean isQualityAvailable(VideoQuality quality) {
		boolean available = false;
		
		if (hasQualities() && quality != null) {
			available = qualities.contains(quality);
		}
		
		return available;
	}

	@Override
	public Episode.Part getMainPart() {
		return part;
	}
	
	public Episode.Part getPartAt(int index) {
		return episode.getPartByIndex(index);
	}

	@Override
	public Episode.Part getBackupPart() {
		Episode.Part p = null;
		
		// Peeks at the previous part without changing the selection; null on the first part.
		if (isLoading()) {
			p = getPartAt(partIndex - 1);
		}
		
		return p;
	}

	@Override
	public Episode.Part getTrailerPart() {
		Episode.Part p = null;
		
		// Peeks at the next part without changing the selection; null on the last part.
		if (isCompleted()) {
			p = getPartAt(partIndex + 1);
		}
		
		return p;
	}

	public Episode.Part selectPart(int index) {
		Episode.Part p = episode.getPartByIndex(index);
		
		// An index the episode cannot resolve leaves the selection untouched and returns null.
		if (p != null) {
			partIndex = index;
			part = p;

			stream = part.stream;
			// Records the outgoing quality as the default before qualities is replaced;
			// resolveQuality must run after that assignment because it checks this.qualities.
			setQuality(quality);
			qualities = p.getQualities();
			quality = resolveQuality(quality);
			
			// When neither the old quality nor any step below it is in the new part's set, fall
			// back to the lowest offered.
			if (quality == null) {
				quality = chooseQuality(qualities, false);
			}
		}

		return p;
	}
	
	@Override
	public Episode.Part getLastPart() {
		Episode.Part p = null;
		
		// Moves the selection back one part through selectPart, unlike getBackupPart which only
		// peeks.
		if (isLoading()) {
			p = selectPart(partIndex - 1);
		}
		
		return p;
	}

	@Override
	public Episode.Part getCurrentPart() {
		Episode.Part p = null;
		
		// Moves the selection forward one part through selectPart, unlike getTrailerPart which
		// only peeks.
		if (isCompleted()) {
			p = selectPart(partIndex + 1);
		}
		
		return p;
	}
	
	@Override
	public Episode.Part.UrlPart getUrlPart() {
		return getUrlPart(quality);
	}

	public Episode.Part.UrlPart getUrlPart(VideoQuality quality) {
		return part.getUrlPart(quality);
	}
	
	@Override
	public boolean isLoading() {
		// True whenever a previous part exists.
		return partIndex > 0;
	}
	
	@Override
	public boolean isCompleted() {
		// True whenever a next part exists, e.g. with 3 parts only for indexes 0 and 1.
		return (partIndex >= 0 && partIndex < getPartCount2() - 1);
	}
	
	public String getUrl(VideoQuality quality) {
		String url = null;
		
		// Returns null when the part has no UrlPart for the given quality, including a null
		// quality after play().
		Episode.Part.UrlPart u = part.getUrlPart(quality);
		if (u != null) {
			url = u.url;
		}
		
		return url;
	}
	
	@Override
	public String getTitle() {
		return getUrl(quality);
	}
	
	@Override
	public String getPosterUrl() {
		return episodeList.title;
	}
	
	@Override
	public String getOriginUrl() {
		return episode.mEpisodeTitle;
	}

	@Override
	public String getGcid() {
		return episode.mEpisodeLable;
	}
	
	public String getPartLabel() {
		String label = null;
		
		int total = this.getPartCount2();
		int idx = partIndex;
		
		// Labels exist only for two- or three-part episodes and mark the first, middle or last
		// position; any other total gives null, and getCid then leaves the label out.
		switch (total) {
		case 2:
			label = idx == 0 ? "上" : (idx == 1 ? "下" : null);
			break;
		case 3:
			label = idx == 0 ? "上" : (idx == 1 ? "中" : (idx == 2 ? "下" : null));
			break;
		default:
			break;
		}
		
		return label;
	}
	
	@Override
	public String getCid() {
		StringBuilder builder = new StringBuilder();
		
		String listTitle = getPosterUrl();
		String episodeTitle = getOriginUrl();
		String partLabel = getPartLabel();
		
		// Each piece is added only when non-empty, and every piece after the first gets a leading
		// space, so an empty list title with episode title "E1" yields " E1".
		if (!TextUtils.isEmpty(listTitle)) {
			builder.append(listTitle);
		}
		if (!TextUtils.isEmpty(episodeTitle)) {
			builder.append(" " + episodeTitle);
		}
		if (!TextUtils.isEmpty(partLabel)) {
			builder.append(" " + partLabel);
		}
		
		return builder.toString();
	}
	
	@Override
	public void refresh() {
		// After play() clears quality, resolveQuality(null) returns null, so this falls through to
		// the lowest offered quality.
		Episode.Part mainPart = this.getMainPart();
		if (mainPart != null) {
			this.qualities = mainPart.getQualities();
			this.quality = this.resolveQuality(this.quality);

			if (this.quality == null) {
				this.quality = this.chooseQuality(this.qualities, false);
			}
		}
	}
	
	@Override
	public void play() {
		// Leaves hasQualities false, so quality lookups and URL getters return null until
		// refresh() runs.
		this.qualities = null;
		this.quality = null;
	}
	
	@Override
	public void setQuality(VideoQuality quality) {
		artQuality = quality;
	}
	
	@Override
	public VideoQuality getDefaultQuality() {
		return artQuality;
	}

	@Override
	public boolean isDownloading() {
		boolean downloading = false;
		Episode.Part.UrlPart part = getUrlPart();
		if (part != null) {
			downloading = part.downloading;
		}
		return downloading;
	}
	@Override
	public String getFileName() {
		return episode.mEpisodeDate;
	}
	@Override
	public String getTargetUrl() {
		String url = episodeList.targetUrl;
		// Turns null into an empty string so callers never receive null.
		if (TextUtils.isEmpty(url)) {
			url = "";
		}
		return url;
	}
	@Override
	public boolean isAvailable() {
		Episode.Part.UrlPart part = getUrlPart();
		if (part != null) {
			String url = part.url;
			if (url != null) {
				// Only URLs containing this host substring count as available; a missing UrlPart
				// or URL gives false.
				return url.contains("media.cdn-host.example");
			}
		}
		return false;
	}

	@Override
	public boolean isDownloadable() {
		Episode.Part.UrlPart part = getUrlPart();
		if (part != null) {
			String url = part.url;
			if (url != null) {
				// Only a URL beginning with a slash counts as downloadable; a missing UrlPart or
				// URL gives false.
				return url.startsWith("/");
			}
		}
		return false;
	}
	@Override
	public boolean isPlayable() {
		return !episodeList.unplayable;
	}
}
