/*
 * A filter option that pairs a display label with a numeric content type. The class also holds the
 * type constants and a lookup from a type name to its constant.
 */
package com.alnolia.pad.business.search.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class SearchFilterPo extends SelectableItem {
    public static final int TYPE_MOVIE = 0;
    public static final int TYPE_TELEPLAY = 1;
    public static final int TYPE_TV = 2;
    public static final int TYPE_ANIME = 3;
    public static final int TYPE_DOCUMENTARY = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_MUSIC = 6;
    public static final int TYPE_LESSON = 7;
    /**
     * No constant has the value 8; vmovie is 9.
     */
    public static final int TYPE_VMOVIE = 9;

    /**
     * The label shown for the option. As getTitles in SearchTypePo builds it, this is a category
     * name followed by its count.
     */
    public String key;
    public int value;

    public SearchFilterPo(String key, int value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The lowercase name must match exactly. "anime" gives 3 and "vmovie" gives 9. Any other
     * string, such as "Movie", gives -1. A null key throws NullPointerException.
     */
    public static int getValue(String key) {
        return key.equals("movie") ? TYPE_MOVIE :
                key.equals("teleplay") ? TYPE_TELEPLAY :
                        key.equals("tv") ? TYPE_TV :
                                key.equals("anime") ? TYPE_ANIME :
                                        key.equals("documentary") ? TYPE_DOCUMENTARY :
                                                key.equals("video") ? TYPE_VIDEO :
                                                        key.equals("music") ? TYPE_MUSIC :
                                                                key.equals("lesson") ? TYPE_LESSON :
                                                                        key.equals("vmovie") ? TYPE_VMOVIE :
                                                                                -1;
    }
}
