/*
 * An eagerly created singleton. Its init stores the current wall-clock time in milliseconds, and
 * calling init again overwrites it.
 */
package com.alnolia.pad.support.config;

/**
 * 应用生命周期：记录进程启动的时间
 */
public class AppLifecycleHelper {

    private static final AppLifecycleHelper instance = new AppLifecycleHelper();

    private long startTime;

    private AppLifecycleHelper() {
    }

    public static AppLifecycleHelper getInstance() {
        return instance;
    }

    public void init() {
        startTime = System.currentTimeMillis();
    }
}
