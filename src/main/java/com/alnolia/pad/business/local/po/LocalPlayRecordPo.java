package com.alnolia.pad.business.local.po;

import se.emilsjolander.sprinkles.annotations.d;
import se.emilsjolander.sprinkles.annotations.h;
import se.emilsjolander.sprinkles.annotations.i;
import se.emilsjolander.sprinkles.k;

/**
 * One row per played file, unique by path, holding the last playback position.
 */
@i(a = "LocalPlayRecord")
public class LocalPlayRecordPo extends LocalBasePo {

    @d(a = "name")
    public String name;

    @d(a = "path")
    @h
    /** 路径，唯一 */
    public String path;

    /** 当前播放的位置 */
    @d(a = "position")
    public int position;

    @d(a = "duration")
    public int duration;

    /**
     * No column annotation, so this value is not stored in the table.
     */
    public long videoSize;

    public boolean isFinished() {
        // Counts as finished only when the position equals a known, positive duration.
        return duration > 0 && position == duration;
    }

    @Override
    public String toString() {
        return "[name=" + name + " path=" + path + " position=" + position + " duration="
                + duration + "]";
    }

    public static void deleteLikePath(String path) {
        // The '%' suffix makes this a prefix match, deleting every record at or below the given
        // path.
        new k("delete from LocalPlayRecord where path like ?").a(path + "%");
    }

    public static LocalPlayRecordPo findByPath(String path) {
        return (LocalPlayRecordPo) se.emilsjolander.sprinkles.h.a(LocalPlayRecordPo.class,
                "select * from LocalPlayRecord where path=?", path).a();
    }

    public static void deleteByPath(String path) {
        new k("delete from LocalPlayRecord where path=?").a(path);
    }

}
