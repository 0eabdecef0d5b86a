/*
 * Wraps one private SharedPreferences file with static get and put helpers. Each put opens its own
 * editor and commits synchronously.
 */
package com.alnolia.pad.support.manager;

import android.content.SharedPreferences;

import com.alnolia.pad.KankanPadApplication;

public class PreferenceManager {
    /**
     * Resolved when the class first loads, so KankanPadApplication.appContext must already be set.
     * Mode 0 is MODE_PRIVATE.
     */
    private static final SharedPreferences preferences = KankanPadApplication.appContext.getSharedPreferences("xl_share_sp", 0);
    public PreferenceManager() {
    }

    public static String getString(String key, String defaultVal) {
        return preferences.getString(key, defaultVal);
    }

    public static void putString2(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes to disk on the calling thread before returning, and its boolean result is
        // ignored.
        editor.putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defaultVal) {
        return preferences.getBoolean(key, defaultVal);
    }

    public static void putBoolean2(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value).commit();
    }

    public static void putInt2(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value).commit();
    }

    public static int getInt(String key, int defaultVal) {
        return preferences.getInt(key, defaultVal);
    }
}
