/*
 * Selectable movie entry inside a topic, whose getPosterUrl turns the stored poster path into a
 * full image URL.
 */
package com.alnolia.pad.business.topic.po;

import com.alnolia.pad.framework.data.SelectableItem;

import java.util.Locale;

public class TopicMoviePo extends SelectableItem {
    public String id; //影片id
    public String length; //影片时长
    public String poster; //海报图片
    public String subtitle; //影片副标题
    public String title; //影片标题
    public String score; //评分
    public String bitrate; //码率
    public String versioninfo; //版本信息
    public String is_vip;
    public int    type;    //影片类型

    /**
     * Returns null when poster is null, and returns values starting with "http" unchanged.
     */
    public String getPosterUrl() {
        String url = null;
        if (this.poster != null) {
            if (this.poster.startsWith("http")) {
                url = this.poster;
            } else {
                if (!this.poster.startsWith("/"))
                    this.poster = "/" + this.poster;
                url = String.format(Locale.US, "http://images.media.example/gallery%s", this.poster);
            }
        }
        return url;
    }
}
