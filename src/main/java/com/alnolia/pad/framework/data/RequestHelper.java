/*
 * Gives service requests the installed app's version name, read through AppInfo from the
 * application context, and passes text on to the library MD5 helper.
 */
package com.alnolia.pad.framework.data;

import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.support.network.AppInfo;
import com.cyvolio.common.encrypt.MD5;

/**
 * Values the service requests carry.
 */
public class RequestHelper {

    public static String getClientVersion() {
        return AppInfo.getVersionName(KankanPadApplication.appContext);
    }

    /** MD5 in lower-case hex. */
    public static String md5(String text) {
        return MD5.encrypt(text);
    }
}
