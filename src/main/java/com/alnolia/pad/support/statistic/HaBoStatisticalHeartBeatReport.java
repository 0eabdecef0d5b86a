/*
 * Sends statistics records and heartbeats through the XLStat library, using the handle stored by
 * HaBoStatisticalReport.init. reportDetailed opens a record stamped with the current time in
 * seconds and remembers that stamp. reportBasic later updates the record under the same stamp, so
 * it needs a prior reportDetailed to point at a real record. Null fields become empty strings so
 * each list keeps a fixed length and position.
 */
package com.alnolia.pad.support.statistic;

import com.cyvolio.XLStat.XLStat;

import java.util.ArrayList;

public class HaBoStatisticalHeartBeatReport {
    private static HaBoStatisticalHeartBeatReport statisticalReport = null;
    /**
     * Both hold epoch seconds cast to int, and -1 means nothing has been sent yet.
     */
    public static int lastReportTime = -1;
    public static int lastHeartbeatTime = -1;

    public static HaBoStatisticalHeartBeatReport getInstance() {
        if (statisticalReport == null) {
            statisticalReport = new HaBoStatisticalHeartBeatReport();
        }

        return statisticalReport;
    }

    public void reportDetailed(final String s, final String s2, final String s3, final String s4, final String s5, final String s6, final String s7, final String s8, final String s9, final String s10, final String s11, final String s12,
                               final String s13, final String s14, final String s15) {
        ArrayList<String> list = new ArrayList<String>();

        list.add(emptyIfNull(s));
        list.add(emptyIfNull(s2));
        list.add(emptyIfNull(s3));
        list.add(emptyIfNull(s4));
        list.add(emptyIfNull(s5));
        list.add(emptyIfNull(s6));
        list.add(emptyIfNull(s7));
        list.add(emptyIfNull(s8));
        list.add(emptyIfNull(s9));
        list.add(emptyIfNull(s10));
        list.add(emptyIfNull(s11));
        list.add(emptyIfNull(s12));
        list.add(emptyIfNull(s13));
        list.add(emptyIfNull(s14));
        list.add(emptyIfNull(s15));

        // Fifteen fields go in argument order. The assignment inside the call both stamps and
        // stores the record time, so 12345678 ms becomes 12345.
        XLStat.reportRecord(HaBoStatisticalReport.getInstance().getHandle(), lastReportTime = (int) (System.currentTimeMillis() / 1000L), list, false);
    }

    public void reportBasic(final String s, final String s2, final String s3, final String s4, final String s5, final String s6, final String s7, final String s8, final String s9, final String s10, final String s11) {
        final ArrayList<String> list = new ArrayList<String>();
        list.add(emptyIfNull(s));
        list.add(emptyIfNull(s2));
        list.add(emptyIfNull(s3));
        list.add(emptyIfNull(s4));
        list.add(emptyIfNull(s5));
        list.add(emptyIfNull(s6));
        list.add(emptyIfNull(s7));
        list.add(emptyIfNull(s8));
        list.add(emptyIfNull(s9));
        list.add(emptyIfNull(s10));
        list.add(emptyIfNull(s11));
        // Sends eleven fields keyed to lastReportTime, which is still -1 before any
        // reportDetailed.
        XLStat.updateRecord(HaBoStatisticalReport.getInstance().getHandle(), lastReportTime, list);
    }

    public void sendHeartBeat() {
        // If init has not run, handle is null and is passed on as is.
        final Object handle = HaBoStatisticalReport.getInstance().getHandle();
        HaBoStatisticalHeartBeatReport.lastHeartbeatTime = (int) (System.currentTimeMillis() / 1000L);
        // The heartbeat is reported, then updated with the same timestamp and no payload.
        XLStat.reportHeartbeat(handle, HaBoStatisticalHeartBeatReport.lastHeartbeatTime, null, false);
        XLStat.updateHeartbeat(handle, HaBoStatisticalHeartBeatReport.lastHeartbeatTime, null);
    }

    public String emptyIfNull(final String s) {
        String s2;
        if (s == null) {
            s2 = "";
        } else {
            s2 = s;
        }
        return s2;
    }
}
