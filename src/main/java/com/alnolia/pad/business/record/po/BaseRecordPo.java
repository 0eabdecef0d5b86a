package com.alnolia.pad.business.record.po;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.d;
import se.emilsjolander.sprinkles.annotations.h;

/**
 * Columns shared by play and favorite records; movieid and flag are both marked with h.
 */
public class BaseRecordPo extends Model {

    public static final String VIEWTYPE_SHORT = "short";
    public static final String VIEWTYPE_LONG = "long";

    /**
     * Values for flag, telling a record kept on the device from one fetched from the network.
     */
    public static final int FLAG_LOCAL = 1;
    public static final int FLAG_NET = 2;

    @d(a = "movieid")
    @h
    public long movieid;
    @d(a = "subid")
    public long subid;
    @d(a = "type")
    public int type;
    @d(a = "productid")
    public int productid;
    @d(a = "productname")
    public String productname;
    @d(a = "productversion")
    public String productversion;
    @d(a = "movietitle")
    public String movietitle;
    /**
     * Has no column annotation, so it is set from JSON but never stored.
     */
    public String movietype;
    @d(a = "screenshot")
    public String screenshot;
    @d(a = "bigposter")
    public String bigposter;
    @d(a = "verbigposter")
    public String verbigposter;
    @d(a = "vodaddress")
    public String vodaddress;
    @d(a = "episodeid")
    public int episodeid;
    @d(a = "partindex")
    public int partindex;
    @d(a = "chaptername")
    public String chaptername;
    @d(a = "copyright")
    public String copyright;
    @d(a = "resolution")
    public String resolution;
    @d(a = "devicetype")
    public String devicetype;
    @d(a = "deviceversion")
    public String deviceversion;
    @d(a = "_index")
    public int index;
    @d(a = "viewtype")
    public String viewtype;
    @d(a = "version")
    public String version;
    @d(a = "charge")
    public int charge;
    @d(a = "notified")
    public int notified;
    /*
     * 标识是本地的还是网上的
     */
    @d(a = "flag")
    @h
    public int flag;
    /**
     * Not stored; carries the report action into RecordReportPo.
     */
    public String action;

}
