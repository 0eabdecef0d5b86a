/*
 * Maps the caption table for Sprinkles. The parsers fill start and end as Time values, and
 * beforeSave copies them into the stored millisecond columns.
 */
package com.cyvolio.player.caption.data;

import com.cyvolio.player.caption.subtitleFile.Time;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * One line of a parsed subtitle, stored for the subtitle's scid with its start and end in
 * milliseconds.
 */
@Table("caption")
public class CaptionPo extends Model {

    @AutoIncrement
    @Column("id")
    public long id;
    @Column("scid")
    public String scid;
    @Column("content")
    public String content;
    @Column("start_time")
    public int startTime;
    @Column("end_time")
    public int endTime;

    /**
     * Not columns. They are read only in beforeSave, so set them before calling save.
     */
    public Time start;
    public Time end;

    public CaptionPo() {
    }

    public CaptionPo(String scid) {
        this.scid = scid;
    }

    @Override
    protected void beforeSave() {
        // A missing time is stored as 0 ms.
        startTime = start == null ? 0 : start.milliseconds;
        endTime = end == null ? 0 : end.milliseconds;
    }

    @Override
    public String toString() {
        return "[" + startTime + "-" + endTime + " " + content + "]";
    }
}
