/*
 * Saves the last local video scan time, passed as a string, through PreferenceManager.putString2
 * under a fixed key.
 */
package com.alnolia.pad.business.local;

import com.alnolia.pad.support.manager.PreferenceManager;

public class LocalPreferenceUtil {
    
    public static final String KEY_LAST_SCAN_TIME = "last_local_video_scan_time";
    public static void saveLastScanTime(String str) {
        PreferenceManager.putString2(KEY_LAST_SCAN_TIME, str);
    }
}
