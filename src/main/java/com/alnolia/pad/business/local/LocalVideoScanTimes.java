/*
 * Persists the last local-video scan time text under one preference key.
 */
package com.alnolia.pad.business.local;

import com.alnolia.pad.support.config.Prefs;

public class LocalVideoScanTimes {

    public static void saveScanTime(String scanTimes) {
        Prefs.putString2("last_local_video_scan_time", scanTimes);
    }

}
