/*
 * Sprinkles model holding the columns shared by play and favourite records; subclasses add their
 * own columns and a table name. The key is composite, movieid together with flag, so the same
 * movie can have one row marked local and one marked net. Fields without @Column, movietype and
 * action, are not persisted.
 */
package com.alnolia.pad.business.record.po;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;

public class BaseRecordPo extends Model {

    /**
     * Values for viewtype; FavoriteRecordPo picks short for special channels and long for all
     * others.
     */
    public static final String VIEWTYPE_SHORT = "short";
    public static final String VIEWTYPE_LONG = "long";

    /**
     * Values for flag, which forms part of the key.
     */
    public static final int FLAG_LOCAL = 1;
    public static final int FLAG_NET = 2;

    @Column("movieid")
    @Key
    public long movieid;
    @Column("subid")
    public long subid;
    @Column("type")
    public int type;
    @Column("productid")
    public int productid;
    @Column("productname")
    public String productname;
    @Column("productversion")
    public String productversion;
    @Column("movietitle")
    public String movietitle;
    public String movietype;
    @Column("screenshot")
    public String screenshot;
    @Column("bigposter")
    public String bigposter;
    @Column("verbigposter")
    public String verbigposter;
    @Column("vodaddress")
    public String vodaddress;
    @Column("episodeid")
    public int episodeid;
    @Column("partindex")
    public int partindex;
    @Column("chaptername")
    public String chaptername;
    @Column("copyright")
    public String copyright;
    @Column("resolution")
    public String resolution;
    @Column("devicetype")
    public String devicetype;
    @Column("deviceversion")
    public String deviceversion;
    /**
     * Stored as _index; the play-record factory fills it from its index argument.
     */
    @Column("_index")
    public int index;
    @Column("viewtype")
    public String viewtype;
    @Column("version")
    public String version;
    @Column("charge")
    public int charge;
    @Column("notified")
    public int notified;
    /*
     * 标识是本地的还是网上的
     */
    @Column("flag")
    @Key
    public int flag;
    /**
     * Not persisted; the RecordReportPo factories copy it into the report's action.
     */
    public String action;

}
