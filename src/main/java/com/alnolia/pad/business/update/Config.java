/*
 * Reads the installed app's version name from the package manager. If the package lookup fails, it
 * logs the error and returns an empty string.
 */
package com.alnolia.pad.business.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alnolia.logging.Logger;

public class Config {
    private static final Logger logger = Logger.getLogger(Config.class);

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName =
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e);
        }

        return versionName;
    }
}
