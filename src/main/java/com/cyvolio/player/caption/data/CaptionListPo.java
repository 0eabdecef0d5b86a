/*
 * Maps the caption_list table for Sprinkles, keyed by scid and tied to a video by name, gcid and
 * cid. It tracks a download state and a first-save time used for pruning.
 */
package com.cyvolio.player.caption.data;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * One subtitle offered for a video by the caption server (scid, sname, surl come from its
 * sublist), kept with the video it belongs to.
 */
@Table("caption_list")
public class CaptionListPo extends Model {

    @Key
    @Column("scid")
    public String scid;
    @Column("sname")
    public String sname;
    @Column("surl")
    public String surl;
    @Column("video_name")
    public String videoName;
    @Column("gcid")
    public String gcid;
    @Column("cid")
    public String cid;
    /**
     * 0 -> not loaded, 1 -> loading, 2 -> loaded, 3 -> failed
     */
    @Column("download_status")
    public int downLoadStatus;
    /** When the entry was first saved, in ms; the oldest lists are pruned first. */
    @Column("create_time")
    public long createTime;

    @Override
    protected void beforeSave() {
        // The time is stamped only on the first save, so later saves (for example, status changes)
        // keep the original value.
        createTime = createTime == 0 ? System.currentTimeMillis() : createTime;
    }

    /** The file extension of the subtitle's name, with its dot, e.g. ".srt"; empty if it has none. */
    public String getType() {
        // The part after the last dot, lower-cased: "Movie.EN.SRT" gives ".srt". A null name gives
        // "".
        int dot = sname == null ? -1 : sname.lastIndexOf('.');
        return dot < 0 ? "" : sname.substring(dot).toLowerCase();
    }
}
