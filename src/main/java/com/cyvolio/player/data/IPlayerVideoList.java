/*
 * Gives indexed access to IPlayerVideoItem entries backed by an EpisodeList. It offers count,
 * empty and single checks, current and initial indexes, and first, previous, next, last and
 * current item lookups.
 */
package com.cyvolio.player.data;

import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoStream;

public interface IPlayerVideoList {
    public VideoModule getModule();

    public EpisodeList getEpisodeList();

    public IPlayerVideoItem getItem(int requestIndex);

    public IPlayerVideoItem getItemAt(int requestIndex);

    public VideoStream getStream();

    public int getCount();

    public int getCurrentIndex();

    public int getInitialIndex();

    public boolean isSingle();

    public boolean isEmpty();

    public IPlayerVideoItem getFirstItem();

    public IPlayerVideoItem getPrevItem();

    public IPlayerVideoItem getNextItem();

    public IPlayerVideoItem getLastItem();

    public IPlayerVideoItem getCurrentItem();
}
