/*
 * Plain stand-in for the product statistics SDK (not served by any registry here): it keeps what
 * it is given (the client handle is its options) and reports to no server; see README.md.
 */
package com.cyvolio.stat;

import android.content.Context;

import java.util.List;

public class ProductStatReporter {

    public static Object create(Context context, StatConfig.Options options) {
        return options;
    }

    public static void destroy(Object client) {
    }

    public static void setUserId(Object client, long userId) {
        if (client instanceof StatConfig.Options) {
            ((StatConfig.Options) client).userId = userId;
        }
    }

    public static void addRecord(Object client, int time, List<String> fields, boolean flush) {
    }

    public static void addRecordExtras(Object client, int time, List<String> fields) {
    }

    public static void addSessionRecord(Object client, int time, List<String> fields, boolean flush) {
    }

    public static void addSessionRecordExtras(Object client, int time, List<String> fields) {
    }

    public static void report(Object client, String event) {
    }
}
