/*
 * One hot-search entry as parsed from JSON, which toMovie copies into the shared MoviePo model.
 */
package com.alnolia.pad.business.search.po;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

public class HotSearchPo extends SelectableItem {
    public int id;
    public String title;
    public int type;
    public double score;
    public String poster;
    public String singleIntro;
    public String versionInfo;
    public String bitrate;
    public String directorName;
    public String[] directors;
    public String actorName;
    public String[] actors;

    public MoviePo toMovie() {
        MoviePo po = new MoviePo();
        po.title = title;
        // The score becomes text through string concatenation, so 8.5 turns into "8.5" and 8 into
        // "8.0".
        po.score = score + "";
        po.poster = poster;
        po.id = id;
        // productId is always 0, and the names, actors, intro, version and bitrate fields are not
        // copied.
        po.productId = 0;
        po.type = type;
        return po;
    }
}
