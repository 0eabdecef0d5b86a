/*
 * Keeps the XLStat library handle in a lazily created singleton, stored under key 100 of a static
 * SparseArrayCompat. init builds the library's init struct from app, device, partner and user data
 * and stores a handle only when none exists. release uninitializes the handle and removes the key,
 * so a later init creates a new one. HaBoStatisticalHeartBeatReport reads the same handle through
 * getHandle.
 */
package com.alnolia.pad.support.statistic;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;

import com.alnolia.pad.business.user.manager.UserManager;
import com.alnolia.pad.support.manager.PartnerManager;
import com.alnolia.pad.support.network.AppInfo;
import com.alnolia.pad.support.network.DeviceUtils;
import com.cyvolio.XLStat.CommonStruct$XLStatInitStruct;
import com.cyvolio.XLStat.XLStat;

public class HaBoStatisticalReport {
    /**
     * Assigned in the constructor, so it stays null until getInstance first runs.
     */
    private static SparseArrayCompat<Object> objects = null;
    private static HaBoStatisticalReport statisticalReport = null;

    private HaBoStatisticalReport() {
        objects = new SparseArrayCompat<Object>();
    }

    public static HaBoStatisticalReport getInstance() {
        if (statisticalReport == null) {
            statisticalReport = new HaBoStatisticalReport();
        }

        return statisticalReport;
    }

    public Object getHandle() {
        if (objects != null) {
            return objects.get(100);
        }

        return null;
    }

    public void putObject(final int key, final Object value) {
        if (objects != null) {
            objects.put(key, value);
        }
    }

    public void removeObject(final int key) {
        objects.remove(key);
    }

    public void init(final Context context) {
        if (getHandle() == null) {
            final CommonStruct$XLStatInitStruct initStruct = new CommonStruct$XLStatInitStruct();
            // The config lives in the app's private files directory under habo.
            final String s = context.getFilesDir().getPath() + "/habo/config.xml";
            initStruct.appId = "YOUR_APP_ID";
            initStruct.appKey = "YOUR_APP_KEY";
            initStruct.appVersion = DeviceUtils.getAppVersion();
            initStruct.deviceId = AppInfo.getDeviceId(context);
            // Reads the static field directly, so it is -1 unless PartnerManager has already
            // loaded the partner file.
            initStruct.partnerId = String.valueOf(PartnerManager.partnerId);
            initStruct.productName = "YOUR_APP_ID";
            initStruct.configPath = s;
            initStruct.timeout = 10000;
            // 0 stands for a signed-out user.
            initStruct.userId = UserManager.getInstance().isLogined() ? UserManager.getInstance().getCurrentUser().userID : 0L;
            putObject(100, XLStat.initialize(context, initStruct));
        }
    }

    public void release() {
        Object handle = getHandle();
        if(handle != null) {
            XLStat.uninitialize(handle);
            removeObject(100);
        }
    }
}
