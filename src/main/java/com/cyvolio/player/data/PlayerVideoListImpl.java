/*
 * Holds an episode list with its module and stream, and tracks one current item together with its
 * episode index. The peek methods (getItem, getPrevItem, getNextItem) build fresh items at part 0
 * without moving. getItemAt, and the moves built on it, replace the current item and pass the
 * previous item's quality on as the new item's default. getCount returns the current index and
 * getInitialIndex the episode count. isSingle reports whether a previous episode exists and
 * isEmpty whether a next one does.
 */
package com.cyvolio.player.data;

import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.constant.VideoStream;

public class PlayerVideoListImpl implements IPlayerVideoList {
	
	private EpisodeList episodeList;
	private VideoModule videoModule; 
	private VideoStream videoStream;
	
	private IPlayerVideoItem currentItem;
	private int currentIndex = -1;
	
	public PlayerVideoListImpl(EpisodeList episodeList, int episodeIndex, int partIndex, VideoModule module, VideoStream stream) {
		// Validation runs first because the item clamps against the episode count and would end at
		// index -1 on an empty list; the fields are then assigned before the item is built, since
		// the item reads getEpisodeList from this.
		checkArguments(episodeList, module, stream);
		
		this.episodeList = episodeList;
		this.videoModule = module;
		this.videoStream = stream;
		
		this.currentItem = new PlayerVideoItemImpl(this, episodeIndex, partIndex);
		// Takes the clamped index from the item, e.g. 10 requested with 4 episodes gives 3.
		this.currentIndex = this.currentItem.getIndex();
	}
	
	private void checkArguments(EpisodeList episodeList, VideoModule module, VideoStream stream) {
		if (episodeList == null || episodeList.getEpisodeCount() <= 0) {
			throw new IllegalArgumentException("episodeList must not be null and more than zero");
		}
		if (module == null) {
			throw new IllegalArgumentException("videoModule must not be null");
		}
		if (stream == null) {
			throw new IllegalArgumentException("videoStream must not be null");
		}
	}

	@Override
	public EpisodeList getEpisodeList() {
		return episodeList;
	}
	
	@Override
	public VideoModule getModule() {
		return videoModule;
	}

	@Override
	public VideoStream getStream() {
		return videoStream;
	}

	@Override
	public int getCount() {
		return currentIndex;
	}
	
	@Override
	public int getCurrentIndex() {
		// Reports the current item's part index, read through its getPartCount.
		return currentItem != null ? currentItem.getPartCount() : 0;
	}
	
	@Override
	public int getInitialIndex() {
		return episodeList.getEpisodeCount();
	}
	
	@Override
	public boolean isSingle() {
		return (currentIndex > 0);
	}
	
	@Override
	public boolean isEmpty() {
		return (currentIndex >= 0 && currentIndex < getInitialIndex() - 1);
	}
	
	@Override
	public IPlayerVideoItem getFirstItem() {
		return currentItem;
	}
	
	@Override
	public IPlayerVideoItem getItem(int index) {
		IPlayerVideoItem item = null;
		
		// Out-of-range indexes return null rather than being clamped as the item constructor
		// would.
		if (index >= 0 && index < getInitialIndex()) {
			item = new PlayerVideoItemImpl(this, index, 0);
		}
		
		return item;
	}
	
	@Override
	public IPlayerVideoItem getPrevItem() {
		IPlayerVideoItem item = null;
		
		if (isSingle()) {
			item = getItem(currentIndex - 1);
		}
		
		return item;
	}
	
	@Override
	public IPlayerVideoItem getNextItem() {
		IPlayerVideoItem item = null;
		
		if (isEmpty()) {
			item = getItem(currentIndex + 1);
		}
		
		return item;
	}
	
	@Override
	public IPlayerVideoItem getItemAt(int index) {
		IPlayerVideoItem item = null;
		
		IPlayerVideoItem temp = getItem(index);
		if (temp != null) {
			// The old item's quality is captured before currentItem is replaced and goes to
			// setQuality, which sets only the default quality; the new item's active quality stays
			// the one its constructor chose.
			VideoQuality quality = currentItem != null ? currentItem.getQuality() : null;
			
			currentIndex = index;
			currentItem = temp;
			currentItem.setQuality(quality);
			
			item = temp;
		}
		
		return item;
	}
	
	@Override
	public IPlayerVideoItem getLastItem() {
		IPlayerVideoItem item = null;
		
		if (isSingle()) {
			item = getItemAt(currentIndex - 1);
		}
		
		return item;
	}
	
	@Override
	public IPlayerVideoItem getCurrentItem() {
		IPlayerVideoItem item = null;
		
		if (isEmpty()) {
			item = getItemAt(currentIndex + 1);
		}
		
		return item;
	}

}
