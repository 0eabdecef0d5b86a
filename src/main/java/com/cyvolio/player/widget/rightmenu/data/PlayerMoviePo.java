/*
 * Holds a copy of a recommended movie's display fields, made from a MoviePo and selectable as a
 * list item through SelectableItem.
 */
package com.cyvolio.player.widget.rightmenu.data;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

/**
 * A recommended movie as the player's right menu shows it.
 */
public class PlayerMoviePo extends SelectableItem {

    public int id;
    public int type;
    public int productId;
    public String title;
    public String posterUrl;
    public String score;
    public boolean downloadAble;
    public boolean isTrailer;
    public int episodeCount;
    public int totalEpisodeCount;
    public String versionInfo;
    /** 1: episodes listed by month */
    public int displayType2;

    /**
     * Copies each field one to one, except the poster URL, which comes from getPosterUrl and not
     * from a field. No reference to the MoviePo is kept.
     */
    public PlayerMoviePo(MoviePo movie) {
        id = movie.id;
        type = movie.type;
        productId = movie.productId;
        title = movie.title;
        posterUrl = movie.getPosterUrl();
        score = movie.score;
        downloadAble = movie.downloadable;
        isTrailer = movie.isTrailer;
        episodeCount = movie.episodeCount;
        totalEpisodeCount = movie.totalEpisodeCount;
        versionInfo = movie.versionInfo;
        displayType2 = movie.displayType2;
    }
}
