/*
 * Reads the screen size class and aspect ratio, and the app version, from the application context.
 */
package com.alnolia.pad.support.network;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.alnolia.pad.KankanPadApplication;

public class DeviceUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return KankanPadApplication.appContext.getResources().getDisplayMetrics();
    }

    /** An extra-large screen (10 inches and up) shows one more column in the grids. */
    public static boolean isLargeScreen() {
        // Masking leaves only the size bits of screenLayout, so other layout flags do not affect
        // the test.
        int size = KankanPadApplication.appContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /** 16:9 and wider, as against 16:10 and 4:3. */
    public static boolean isWidescreen() {
        DisplayMetrics dm = getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        // Cross-multiplies to avoid division, and uses max and min so orientation does not matter:
        // 1920x1080 gives 17280 >= 17280, true; 1280x800 gives 11520 < 12800, false. A zero side
        // yields false.
        return shortSide > 0 && longSide * 9 >= shortSide * 16;
    }

    public static String getAppVersion() {
        return AppInfo.getVersionName(KankanPadApplication.appContext);
    }
}
