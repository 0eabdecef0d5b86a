/*
 * Plain stand-in for the Umeng analytics SDK (not served by any registry here): it lets the app's
 * calls run and sends nothing anywhere; see README.md.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
