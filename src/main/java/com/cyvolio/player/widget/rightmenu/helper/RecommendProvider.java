/*
 * Keeps one process-wide list of recommended movies behind a single instance. Every method locks
 * that instance, and readers get a copy they can iterate while another thread replaces the list.
 */
package com.cyvolio.player.widget.rightmenu.helper;

import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.cyvolio.player.widget.rightmenu.data.PlayerMoviePo;

import java.util.ArrayList;
import java.util.List;

/**
 * The movies recommended beside the one that plays: the detail page puts them here, the
 * player's right menu shows them.
 */
public class RecommendProvider {

    private static final RecommendProvider instance = new RecommendProvider();

    private final List<PlayerMoviePo> recommendList = new ArrayList<PlayerMoviePo>();

    public static RecommendProvider getInstance() {
        return instance;
    }

    public synchronized void setRecommendList(List<MoviePo> movies) {
        recommendList.clear();
        // A null list leaves it empty, as clear does.
        if (movies != null) {
            for (MoviePo movie : movies) {
                recommendList.add(new PlayerMoviePo(movie));
            }
        }
    }

    public synchronized List<PlayerMoviePo> getRecommendList() {
        return new ArrayList<PlayerMoviePo>(recommendList);
    }

    public synchronized void clear() {
        recommendList.clear();
    }
}
