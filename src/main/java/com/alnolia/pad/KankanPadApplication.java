/*
 * Sets up process-wide services for the app. onCreate runs in every process: it stores the
 * application context, installs the default event bus and sets up push, registering with the push
 * service only in the main process. initServices starts everything else once: connectivity
 * tracking, the database, native media and download libraries, and the download, storage, stats
 * and offline managers. releaseServices shuts the download and storage side down, and onTerminate
 * calls it before killing the process.
 */
package com.alnolia.pad;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.alnolia.mediaserver.MediaServerProxy;
import com.alnolia.mediaserver.downloadengine.DownloadEngine;
import com.alnolia.pad.business.download.manager.DownloadGroupPo;
import com.alnolia.pad.business.download.manager.DownloadTaskManager;
import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.business.download.notification.NotificationHelper;
import com.alnolia.pad.business.download.storage.StorageManager;
import com.alnolia.pad.business.local.po.LocalPlayRecordPo;
import com.alnolia.pad.business.local.po.LocalVideoPo;
import com.alnolia.pad.business.offline.DownloadManager;
import com.alnolia.pad.business.offline.LixianManager;
import com.alnolia.pad.business.record.po.FavoriteRecordPo;
import com.alnolia.pad.business.record.po.PlayRecordPo;
import com.alnolia.pad.business.search.po.SearchRecordPo;
import com.alnolia.pad.business.update.UpdateConfig;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.mipush.MiPushMessageReceiver;
import com.alnolia.pad.support.config.AppLifecycleHelper;
import com.alnolia.pad.support.network.AppInfo;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.stats.ClientHolder;
import com.alnolia.pad.support.stats.CrashReporter;
import com.alnolia.pad.support.stats.StatsReporter;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.cyvolio.player.caption.data.CaptionListPo;
import com.cyvolio.player.caption.data.CaptionPo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import se.emilsjolander.sprinkles.Migration;
import se.emilsjolander.sprinkles.Sprinkles;

/**
 * 描述：Application
 */
public class KankanPadApplication extends Application {

    /**
     * Set in onCreate before initPush, which hands it to the push handler; it is null until
     * onCreate runs.
     */
    public static Context appContext;

    /**
     * Set before any service starts, so a second call does nothing, even one made while start-up
     * is still running.
     */
    private static boolean servicesInitialized = false;
    // 小米推送消息接收器
    private static MiPushMessageReceiver.OpenMainHandler pushReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLifecycleHelper.getInstance().init();
        appContext = getApplicationContext();
        try {
            // Throws EventBusException if a default bus already exists in this process; that case
            // is ignored and the existing bus stays in use.
            EventBus.builder().logNoSubscriberMessages(false).installDefaultEventBus();
        } catch (EventBusException e) {
            // the default bus was made by an earlier Application of this process
        }
        initPush();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        releaseServices();
        // The process is killed right after releasing services, so nothing after releaseServices
        // can be relied on to run.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void initServices() {
        if (!servicesInitialized) {
            // 开启网络监听服务
            servicesInitialized = true;
            initConnectivityListener();
            initDatabase();
            UserManager.init(this);
            MediaServerProxy.init(getApplicationContext());
            // Native decoder libraries load only on devices that AppInfo reports as supported, and
            // the decoder library loads before mediaplayer_jni.
            if (AppInfo.isPlayerSupported()) {
                // 4.0~4.4 直接加载 hwdecoder，其他版本先尝试从 assets 释放的解码库加载
                if ((Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT <= 19)
                        || !loadHwDecoderLibrary(appContext)) {
                    System.loadLibrary("hwdecoder");
                }
                System.loadLibrary("mediaplayer_jni");
            }
            UpdateConfig.init(this);
            // UpdateConfig.init runs first because the engine library path comes from it; with
            // autoPath false, start does not set a download path itself.
            DownloadEngine.start(this, UpdateConfig.getEngineLibraryPath(), false);
            StorageManager.getInstance(this).refresh();
            NotificationHelper.getInstance(this);
            DownloadTaskManager.init(this);
            StorageManager.getInstance(this).refresh();
            CrashReporter.init(this);
            ClientHolder.getInstance().init(this);
            StatsReporter.getInstance().flush();
            LixianManager.getInstance(this);
            DownloadManager.getOrCreate(this);
        }
    }
    
    /**
     * Copies a decoder library from assets into cacheDir/libs and loads it with System.load,
     * returning true only if loading is reached without an IOException; a non-directory already at
     * that path returns false.
     */
    private boolean loadHwDecoderLibrary(Context context) {
        boolean bLoad = false;
        InputStream inputStream = null;
        FileOutputStream fos;
        try {
            String app_crack_dir = context.getCacheDir() + "/libs";
            File f = new File(app_crack_dir);
            if (f.exists()) {
                if (!f.isDirectory()) {
                    return bLoad;
                }
            } else {
                f.mkdirs();
            }
            File libFile = new File(f,"libhwdecoder.so");
            libFile.deleteOnExit();
            // An existing non-empty file is reused without copying, so a changed asset replaces it
            // only once the cached file is gone or empty.
            if (!libFile.exists() || libFile.length() == 0) {
                fos = new FileOutputStream(libFile);
                // Only API levels below 14 and above 19 have an asset here; initServices calls
                // this method only outside 14 to 19.
                if (android.os.Build.VERSION.SDK_INT < 14) {
                    inputStream = context.getAssets().open("libs/libmocker.so");
                } else if (android.os.Build.VERSION.SDK_INT > 19) {
                    inputStream = context.getAssets().open("libs/libhwdecoder_lp.so");
                }
                byte[] buffer = new byte[4096];
                int n;
                // Copies in 4 KB chunks until read returns -1 at end of stream.
                while ((n = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, n);
                }
                fos.close();
            }
            System.load(libFile.getPath());
            bLoad = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bLoad;
    }

    /**
     * 释放service资源
     */
    public void releaseServices() {
        // DownloadTaskManager is released before DownloadEngine.stop calls native fini.
        DownloadTaskManager.release();
        DownloadEngine.stop();
        StorageManager.release();
        MediaServerProxy.fini();
        StorageManager.release();
    }

    private void initDatabase() {
        // Sprinkles applies the registered migrations in order: the first creates the seven
        // original tables and the second adds the two local-video tables, so further schema
        // changes belong in a new Migration added after these.
        Sprinkles database = Sprinkles.init(this, "padkankan.db", 0);
        // 注册数据库表对应的实体类
        Migration schema = new Migration();
        schema.createTable(PlayRecordPo.class);
        schema.createTable(FavoriteRecordPo.class);
        schema.createTable(SearchRecordPo.class);
        schema.createTable(CaptionListPo.class);
        schema.createTable(CaptionPo.class);
        schema.createTable(DownloadGroupPo.class);
        schema.createTable(DownloadTaskPo.class);
        database.addMigration(schema);

        Migration schema1 = new Migration();
        schema1.createTable(LocalVideoPo.class);
        schema1.createTable(LocalPlayRecordPo.class);
        database.addMigration(schema1);
    }

    /**
     * 初始化网络监听服务
     */
    private void initConnectivityListener() {
        // Sets the flag from the current state before the receiver is registered, so it holds a
        // value even before any broadcast arrives.
        NetworkUtils.setNetworkAvailable(NetworkUtils.isNetworkAvailable(appContext));
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without EXTRA_NO_CONNECTIVITY counts as connected.
                boolean isAvailable = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                NetworkUtils.setNetworkAvailable(isAvailable);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Receives exceptions thrown by bus subscribers when this object is registered on the bus, and
     * hands them to the default uncaught-exception handler on the current thread.
     */
    public void onEvent(SubscriberExceptionEvent event) {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), event.throwable);
    }

    /**
     * 初始化推送
     */
    private void initPush() {
        if (isMainProcess()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        // The handler is made once per process and kept in a static field for getPushReceiver.
        if (null == pushReceiver) {
            pushReceiver = new MiPushMessageReceiver.OpenMainHandler(appContext);
        }
    }

    /**
     * @return the pushReceiver
     */
    public static MiPushMessageReceiver.OpenMainHandler getPushReceiver() {
        return pushReceiver;
    }

    // MiPush
    private boolean isMainProcess() {
        // True only when a running process has this process's pid and a name equal to the package
        // name, which is the default process name.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
