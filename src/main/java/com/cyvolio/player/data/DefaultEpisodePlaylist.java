/*
 * Owns one EpisodeList with its module and stream type and a current EpisodeCursor that marks the
 * episode being played. Episode navigation builds a fresh DefaultEpisodeCursor at part 0 for the
 * target index; selectEpisode and the move methods replace the current cursor and episodeIndex,
 * while the get methods only build a cursor without changing state. The current cursor's quality
 * is passed to the new cursor as its preferred quality.
 */
package com.cyvolio.player.data;

import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.constant.VideoStream;

public class DefaultEpisodePlaylist implements EpisodeList2 {

	private VideoModule videoModule;
	private VideoStream videoStream;
	private EpisodeList episodeList;
	/**
	 * Overwritten by the constructor with the cursor's clamped index.
	 */
	private int episodeIndex = -1;
	private EpisodeCursor cursor;
	
	private void validateArguments(EpisodeList eps, VideoModule module, VideoStream stream) {
		// An empty list is rejected here because the cursor constructor needs at least one episode
		// to clamp against.
		if (eps == null || eps.getEpisodeCount() <= 0) {
			throw new IllegalArgumentException(
					"episodeList must not be null and more than zero");
		} else if (module == null) {
			throw new IllegalArgumentException(
					"videoModule must not be null");
		} else if (stream == null) {
			throw new IllegalArgumentException(
					"videoStream must not be null");
		}
	}
	
	public DefaultEpisodePlaylist(
			EpisodeList eps, int initialEpisodeIndex, int initialPartIndex, 
			VideoModule module, VideoStream stream) {
		validateArguments(eps, module, stream);

		this.episodeList = eps;
		this.videoModule = module;
		this.videoStream = stream;
		
		// Fields must be assigned before this call because the cursor constructor reads
		// getEpisodeList() from this playlist.
		cursor = new DefaultEpisodeCursor(this, initialEpisodeIndex, initialPartIndex);
		// Taken from the cursor so an out-of-range initial index is stored in its clamped form.
		episodeIndex = cursor.getEpisodeIndex();
	}

	@Override
	public EpisodeList getEpisodeList() {
		return episodeList;
	}

	@Override
	public VideoModule getVideoModule() {
		return videoModule;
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
		return cursor != null ? cursor.getPartIndex() : 0;
	}

	@Override
	public int getEpisodeTotal() {
		return episodeList.getEpisodeCount();
	}

	@Override
	public boolean hasPreviousEpisode() {
		return episodeIndex > 0;
	}

	@Override
	public boolean hasNextEpisode() {
		// With 4 episodes this is true for indices 0 to 2.
		return episodeIndex >= 0 && episodeIndex < getEpisodeTotal() - 1;
	}

	@Override
	public EpisodeCursor getCursor() {
		return cursor;
	}

	@Override
	public EpisodeCursor createCursor(int newEpisodeIndex) {
		// Unlike the cursor constructor, out-of-range indices return null here instead of being
		// clamped.
		if (newEpisodeIndex < 0 || newEpisodeIndex >= getEpisodeTotal()) {
			return null;
		}
		
		return new DefaultEpisodeCursor(this, newEpisodeIndex, 0);
	}

	@Override
	public EpisodeCursor getPreviousCursor() {
		// Builds a cursor for the previous episode without making it current.
		EpisodeCursor previousEpisode = null;
		if (hasPreviousEpisode()) {
			previousEpisode = createCursor(episodeIndex - 1);
		}
		return previousEpisode;
	}

	@Override
	public EpisodeCursor getNextCursor() {
		EpisodeCursor nextEpisode = null;
		if (hasNextEpisode()) {
			nextEpisode = createCursor(episodeIndex + 1);
		}
		return nextEpisode;
	}

	@Override
	public EpisodeCursor selectEpisode(int newEpisodeIndex) {
		EpisodeCursor newCursor = createCursor(newEpisodeIndex);
		if (newCursor == null) {
			return null;
		}
		
		// 新游标沿用当前游标的清晰度作为首选清晰度
		VideoQuality qualityTransfer = cursor != null ? cursor.getCurrentQuality() : null;
		
		episodeIndex = newEpisodeIndex;
		cursor = newCursor;
		// Only stores the quality; the new cursor's current quality is still the lowest one chosen
		// by its constructor.
		this.cursor.setPreferredQuality(qualityTransfer);
		
		return cursor;
	}

	@Override
	public EpisodeCursor moveToPreviousEpisode() {
		EpisodeCursor previousEpisode = null;
		if (hasPreviousEpisode()) {
			previousEpisode = selectEpisode(episodeIndex - 1);
		}
		return previousEpisode;
	}

	@Override
	public EpisodeCursor moveToNextEpisode() {
		EpisodeCursor nextEpisode = null;
		if (hasNextEpisode()) {
			nextEpisode = selectEpisode(episodeIndex + 1);
		}
		return nextEpisode;
	}
	
}
