/*
 * Sprinkles model for the LocalVideo table, keyed by path. It stores size in MB and a status that
 * LocalVideoScanner sets from play records. Static helpers find or delete rows by exact path or by
 * path prefix.
 */
package com.alnolia.pad.business.local.po;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.SqlStatement;

@Table("LocalVideo")
public class LocalVideoPo extends LocalBasePo {

    @Column("name")
    public String name;

    @Column("path")
    @Key
    /** 路径，唯一 */
    public String path;

    /** 大小 */
    @Column("size")
    public float size;

    /**
     * <li>0 -> null or new record</li>
     * <li>1 -> normal</li>
     * <li>2 -> playing</li>
     */
    @Column("status")
    public int status;

    @Override
    public String toString() {
        return "[name=" + name + " path=" + path + " size=" + size + "]";
    }

    public static void deleteLikePath(String path) {
        // The trailing % makes this a prefix delete. The scanner uses it to clear rows under
        // .nomedia directories.
        new SqlStatement("delete from LocalVideo where path like ?").execute(path + "%");
    }

    public static LocalVideoPo findByPath(String path) {
        // Single-row lookup by exact path. The scanner calls it only after exists() has confirmed
        // a row.
        return Query.one(LocalVideoPo.class,
                "select * from LocalVideo where path=?", path).get();
    }

    public static void deleteByPath(String path) {
        new SqlStatement("delete from LocalVideo where path=?").execute(path);
    }

}
