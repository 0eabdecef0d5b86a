/*
 * Selectable topic record holding several poster and photo path strings, layout and type strings,
 * and the TopicMoviePo entries it groups.
 */
package com.alnolia.pad.business.topic.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class TopicPo extends SelectableItem {
    public String   apiVersion;
    public String   azkk_poster;
    public TopicMoviePo[]  data;
    public String   h_photo;
    public String   id;
    public String   is_huidu;
    public String   kktv_big_photo;
    public String   kktv_small_photo;
    public String   layoutType;
    public String   poster;
    public String   title;
    public String   type;
    public String   v_photo;
}
