/*
 * Keeps a process-wide network flag that defaults to true until it is set, and offers a live
 * ConnectivityManager check that needs a Context.
 */
package com.alnolia.pad.support.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：应用监听连接变化并记录在此，页面读取记录的状态
 */
public class NetworkUtils {

    /**
     * The field is volatile, so a value set on one thread is seen on others without locking.
     */
    private static volatile boolean networkAvailable = true;

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public static void setNetworkAvailable(boolean available) {
        networkAvailable = available;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
