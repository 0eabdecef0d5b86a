/*
 * Plain stand-in for the older statistics SDK (not served by any registry here): it hands out a
 * handle and reports to no server; see README.md.
 */
package com.cyvolio.XLStat;

import android.content.Context;

import java.util.List;

public class XLStat {

    public static Object initialize(Context context, CommonStruct$XLStatInitStruct init) {
        return init;
    }

    public static void uninitialize(Object handle) {
    }

    public static void setUserId(Object handle, long userId) {
    }

    public static void reportRecord(Object handle, int time, List<String> fields, boolean flush) {
    }

    public static void updateRecord(Object handle, int time, List<String> fields) {
    }

    public static void reportHeartbeat(Object handle, int time, List<String> fields, boolean flush) {
    }

    public static void updateHeartbeat(Object handle, int time, List<String> fields) {
    }

    public static void report(Object handle, String event) {
    }
}
