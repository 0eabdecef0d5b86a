/*
 * Holds the result counts per category from a search reply and turns categories into Chinese
 * display labels. getTitle maps one SearchFilterPo type constant to its label. getTitles builds
 * SearchFilterPo filter options only for the categories that have results, putting the count into
 * each label.
 */
package com.alnolia.pad.business.search.po;

import com.alnolia.pad.framework.data.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class SearchTypePo extends SelectableItem {
    /**
     * Counts for each category. There are no fields for the video or vmovie types, so getTitles
     * never offers those two, even though getTitle has labels for them.
     */
    public int movie;
    public int teleplay;
    public int tv;
    public int anime;
    public int documentary;
    public int music;
    public int lesson;

    public String getTitle(int type) {
        // A type that no case matches, such as 8 or -1, falls through every case and returns the
        // empty string.
        String result = "";
        switch (type) {
            case SearchFilterPo.TYPE_MOVIE: {
                result = "电影";
                break;
            }
            case SearchFilterPo.TYPE_TELEPLAY: {
                result = "电视剧";
                break;
            }
            case SearchFilterPo.TYPE_TV: {
                result = "综艺";
                break;
            }
            case SearchFilterPo.TYPE_ANIME: {
                result = "动漫";
                break;
            }
            case SearchFilterPo.TYPE_DOCUMENTARY: {
                result = "纪录片";
                break;
            }
            case SearchFilterPo.TYPE_VIDEO: {
                result = "短视频";
                break;
            }
            case SearchFilterPo.TYPE_MUSIC: {
                result = "音乐";
                break;
            }
            case SearchFilterPo.TYPE_LESSON: {
                result = "公开课";
                break;
            }
            case SearchFilterPo.TYPE_VMOVIE: {
                result = "微电影";
                break;
            }
        }
        return result;
    }

    public List<SearchFilterPo> getTitles() {
        List<SearchFilterPo> result = new ArrayList<SearchFilterPo>();
        // Categories with a count of 0 or less are skipped, and the options follow the order of
        // the type constants. With movie=3, anime=5 and every other count 0, the result is two
        // options: the movie label with 3 and value 0, then the anime label with 5 and value 3.
        if (movie > 0)
            result.add(new SearchFilterPo("电影" + "  " + movie, SearchFilterPo.TYPE_MOVIE));
        if (teleplay > 0)
            result.add(new SearchFilterPo("电视剧" + "  " + teleplay, SearchFilterPo.TYPE_TELEPLAY));
        if (tv > 0)
            result.add(new SearchFilterPo("综艺" + "  " + tv, SearchFilterPo.TYPE_TV));
        if (anime > 0)
            result.add(new SearchFilterPo("动漫" + " " + anime, SearchFilterPo.TYPE_ANIME));
        if (documentary > 0)
            result.add(new SearchFilterPo("纪录片" + "  " + documentary, SearchFilterPo.TYPE_DOCUMENTARY));
        if (music > 0)
            result.add(new SearchFilterPo("音乐" + "  " + music, SearchFilterPo.TYPE_MUSIC));
        if (lesson > 0)
            result.add(new SearchFilterPo("公开课" + "  " + lesson, SearchFilterPo.TYPE_LESSON));
        return result;
    }
}
