/*
 * Reads the running app's version name from the package manager.
 */
package com.alnolia.pad.business.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alnolia.logging.Logger;

public class AppVersionHelper {
    private static final Logger logger = Logger.getLogger(AppVersionHelper.class);

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException, after logging
     * the error.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e);
        }

        return versionName;
    }

}
