package com.alnolia.pad.business.local.po;

import se.emilsjolander.sprinkles.annotations.d;
import se.emilsjolander.sprinkles.annotations.h;
import se.emilsjolander.sprinkles.annotations.i;
import se.emilsjolander.sprinkles.k;

/**
 * One row per scanned video file, unique by path; size is in megabytes.
 */
@i(a = "LocalVideo")
public class LocalVideoPo extends LocalBasePo {

    @d(a = "name")
    public String name;

    @d(a = "path")
    @h
    /** 路径，唯一 */
    public String path;

    /** 大小 */
    @d(a = "size")
    public float size;

    /**
     * <li>0 -> null or new record</li>
     * <li>1 -> normal</li>
     * <li>2 -> playing</li>
     */
    @d(a = "status")
    public int status;

    @Override
    public String toString() {
        return "[name=" + name + " path=" + path + " size=" + size + "]";
    }

    public static void deleteLikePath(String path) {
        // Prefix match: deletes this path and everything beneath it.
        new k("delete from LocalVideo where path like ?").a(path + "%");
    }

    public static LocalVideoPo findByPath(String path) {
        return (LocalVideoPo) se.emilsjolander.sprinkles.h.a(LocalVideoPo.class,
                "select * from LocalVideo where path=?", path).a();
    }

    public static void deleteByPath(String path) {
        new k("delete from LocalVideo where path=?").a(path);
    }

}
