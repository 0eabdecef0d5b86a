/*
 * Flat payload for reporting a play or a favourite: reportType says which, action says what
 * happened, and only the fields for that kind are filled. Four factories build it, two copying
 * from a stored record and two taking raw values, and all four set type to online. Play reports
 * carry position and playtime, while favourite reports carry storetime.
 */
package com.alnolia.pad.business.record.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class RecordReportPo extends SelectableItem {
    /**
     * 操作类型
     */
    public static final String ACTION_REPORT = "report";
    public static final String ACTION_EXIT = "exit";
    public static final String ACTION_SWITCH = "switch";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_QUIT = "quit";
    public static final String ACTION_UPLOAD = "upload";
    public static final String ACTION_PAUSE = "pause";

    /**
     * Values for reportType, which selects the kind of report.
     */
    public static final int REPORT_TYPE_PLAY = 1;
    public static final int REPORT_TYPE_FAVORITE = 2;
    /**
     * Values for type; every factory here uses online.
     */
    public static final String TYPE_ONLINE = "online";
    public static final String TYPE_LOCAL = "local";

    public int reportType;
    public String action;
    public String type;

    // ---- play report po start -----

    public long movieid;
    public long subid;
    public int charge;
    public long playtime;
    public long movietiming;
    // ---- play report po end -----

    // ---- favorite report po start -----
    public String movietitle;
    public long storetime;
    // ---- favorite report po end -----

    public static RecordReportPo newInstancePlayReport(PlayRecordPo po) {
        RecordReportPo reportPo = new RecordReportPo();
        reportPo.action = po.action;
        reportPo.type = TYPE_ONLINE;
        reportPo.reportType = REPORT_TYPE_PLAY;
        reportPo.movietiming = po.movietiming;
        reportPo.movieid = po.movieid;
        reportPo.subid = po.subid;
        reportPo.charge = po.charge;
        reportPo.playtime = po.playtime;
        return reportPo;
    }

    /**
     * Same fields as the copying variant, taken from arguments for reporting without a stored
     * record.
     */
    public static RecordReportPo newInstancePlayReport(String action, long movietiming,
            long movieid, long subid, int charge, long playtime) {
        RecordReportPo report = new RecordReportPo();
        report.action = action;
        report.type = TYPE_ONLINE;
        report.reportType = REPORT_TYPE_PLAY;
        report.movietiming = movietiming;
        report.movieid = movieid;
        report.subid = subid;
        report.charge = charge;
        report.playtime = playtime;
        return report;
    }

    /**
     * The copy from a FavoriteRecordPo leaves movietiming and playtime at 0.
     */
    public static RecordReportPo newInstanceFavoriteReport(FavoriteRecordPo po) {
        RecordReportPo reportPo = new RecordReportPo();
        reportPo.action = po.action;
        reportPo.type = TYPE_ONLINE;
        reportPo.reportType = REPORT_TYPE_FAVORITE;
        reportPo.movieid = po.movieid;
        reportPo.subid = po.subid;
        reportPo.charge = po.charge;
        reportPo.storetime = po.storetime;
        return reportPo;
    }

    /**
     * Unlike the copying factory, this one also sets movietiming, so a favourite report built here
     * can carry a position; playtime stays 0.
     */
    public static RecordReportPo newInstanceFavoriteReport(String action, long movietiming,
            long movieid, long subid, int charge, long storetime) {
        RecordReportPo report = new RecordReportPo();
        report.action = action;
        report.type = TYPE_ONLINE;
        report.reportType = REPORT_TYPE_FAVORITE;
        report.movietiming = movietiming;
        report.movieid = movieid;
        report.subid = subid;
        report.charge = charge;
        report.storetime = storetime;
        return report;
    }

}
