/*
 * Checks, adds and removes the favourite record of the movie behind the current part through one
 * RecordPresenter. The movie is identified by the part's sub-movie id parsed as a long.
 */
package com.cyvolio.player.widget.rightmenu.helper;

import com.alnolia.pad.business.record.RecordPresenter;
import com.alnolia.pad.business.record.po.FavoriteRecordPo;
import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.data.Episode;
import com.cyvolio.player.data.EpisodeCursor;
import com.cyvolio.player.data.EpisodeList2;

/**
 * 收藏: the movie that plays is a favourite as on its detail page.
 */
public class CollectionHelper {

    private final RecordPresenter records = new RecordPresenter();

    /** Only the service's online movies can be favourites. */
    public boolean isCollectable(EpisodeList2 list) {
        return list.getVideoModule() == VideoModule.KANKAN;
    }

    public boolean isCollected(EpisodeCursor cursor) {
        return records.hasFavoriteRecord(movieId(cursor.getPart()));
    }

    public void addCollection(EpisodeCursor cursor) {
        Episode.Part part = cursor.getPart();
        int episodes = cursor.getPlaylist().getEpisodeTotal();
        // The episode total is passed twice and the time is the current time in ms. The last
        // argument is 1 when the part has a product id above 0, otherwise 0.
        records.reportFavoriteRecord(FavoriteRecordPo.newInstance("report", movieId(part), part.mMovieTitle,
                part.mMovieType, part.mProductId, episodes, episodes, System.currentTimeMillis(), part.mPosterUrl,
                null, part.mProductId > 0 ? 1 : 0));
    }

    public void removeCollection(EpisodeCursor cursor) {
        Episode.Part part = cursor.getPart();
        // Removal computes the product flag the same way as addCollection.
        records.deleteFavoriteRecord(movieId(part), 0L, part.mMovieType, part.mProductId > 0 ? 1 : 0);
    }

    /** The part carries its movie's id as its sub-movie id. */
    private static long movieId(Episode.Part part) {
        try {
            // A sub-movie id that is null or not a decimal long gives 0 instead of an exception,
            // so the calls above then use id 0.
            return Long.parseLong(part.mSubMovieId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
