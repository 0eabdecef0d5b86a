/*
 * Sprinkles model for the LocalPlayRecord table, holding one row per path with playback position
 * and duration. Static helpers query or delete rows by exact path or by path prefix.
 */
package com.alnolia.pad.business.local.po;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.SqlStatement;

@Table("LocalPlayRecord")
public class LocalPlayRecordPo extends LocalBasePo {

    @Column("name")
    public String name;

    @Column("path")
    @Key
    /** 路径，唯一 */
    public String path;

    /** 当前播放的位置 */
    @Column("position")
    public int position;

    @Column("duration")
    public int duration;

    public long videoSize;

    public boolean isFinished() {
        // A duration of zero never counts as finished. Otherwise the position must equal the
        // duration exactly.
        return duration > 0 && position == duration;
    }

    @Override
    public String toString() {
        return "[name=" + name + " path=" + path + " position=" + position + " duration="
                + duration + "]";
    }

    public static void deleteLikePath(String path) {
        // Appends % so that every row whose path starts with the argument is deleted.
        new SqlStatement("delete from LocalPlayRecord where path like ?").execute(path + "%");
    }

    public static LocalPlayRecordPo findByPath(String path) {
        // LocalVideoScanner treats a null result as meaning the path has no play record.
        return Query.one(LocalPlayRecordPo.class,
                "select * from LocalPlayRecord where path=?", path).get();
    }

    public static void deleteByPath(String path) {
        new SqlStatement("delete from LocalPlayRecord where path=?").execute(path);
    }

}
