/*
 * Keeps the app-wide list of usable storage volumes and passes their download paths to the
 * DownloadEngine. A single instance, created by getInstance with a Context, owns a background
 * HandlerThread and a StorageScanner, and registers a receiver for media mount and removal
 * broadcasts. refresh, called directly or by any of those broadcasts, queues one job on the worker
 * thread. That job scans the volumes, replaces the list and applies each path, stepping the state
 * through SCANING, SCANNED, LOADING and LOADED. release unregisters the receiver and clears the
 * instance, so a later getInstance builds a new manager.
 */
package com.alnolia.pad.business.download.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alnolia.logging.Logger;
import com.alnolia.mediaserver.downloadengine.DownloadEngine;
import com.alnolia.pad.support.network.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储管理器
 */
public class StorageManager {

    /**
     * getCurrent returns null before the first getInstance call and after release.
     */
    private static StorageManager instance;
    private HandlerThread handlerThread;
    private StorageScanner scanner;
    private Handler handler;

    private Context context;
    Logger logger = Logger.getLogger(StorageManager.class);

    private State state = State.INITIAL;
    private List<StateListener> listeners = new ArrayList<StateListener>();
    private List<StorageVolume> storages = new ArrayList<StorageVolume>();

    /**
     * 存储状态监听器
     */
    public static interface StateListener {

        /**
         * 存储状态改变时执行
         * 
         * @param newState
         *            新状态
         */
        void onStateChanged(State newState);
    }

    /**
     * 存储状态
     */
    public static enum State {

        /** 初始化. */
        INITIAL,
        /** 扫描中. */
        SCANING,

        /** 扫描完毕. */
        SCANNED,

        /** 正在加载. */
        LOADING,

        /** 加载完毕. */
        LOADED,
    }

    /**
     * 创建一个存储管理器
     * 
     * @param context
     *            context
     */
    private StorageManager(Context context) {
        this.context = context;
        // The dedicated looper thread keeps scanning and file I/O off the caller's thread.
        handlerThread = new HandlerThread("KankanStorageManager");
        handlerThread.start();
        handler = new StorageHandler(handlerThread.getLooper());
        scanner = new StorageScanner(this.context);

        // 注册插卡事件
        IntentFilter intentFilter = new IntentFilter();
        // Media broadcasts carry file: data URIs, and a filter without this scheme would not match
        // them.
        intentFilter.addDataScheme("file");
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        this.context.registerReceiver(mediaReceiver, intentFilter);
        logger.debug("register receiver");
    }

    /**
     * 获取存储管理器实例
     * 
     * @param context
     *            应用程序上下文，用于注册广播接收器等
     * @return 存储管理器实例
     */
    public static StorageManager getInstance(Context context) {
        // Only the first Context passed in is kept; later calls ignore their argument.
        if (instance == null) {
            instance = new StorageManager(context);
        }
        return instance;
    }

    /**
     * 获取当前的存储管理器
     * 
     * @return 当前存储管理器
     */
    public static StorageManager getCurrent() {
        return instance;
    }

    /**
     * 刷新存储信息，此方法会导致存储管理器先扫描后加载
     */
    public void refresh() {
        // Removing any pending scan message first collapses bursts into one queued scan. For
        // example, UNMOUNTED and REMOVED arriving together give a single scan if the first has not
        // started yet. A scan already running is not interrupted.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    // 状态改变
    private void setState(State newState) {
        // This is called only from the worker thread, so listeners are invoked there and not on
        // the UI thread.
        this.state = newState;
        for (StateListener l : listeners) {
            l.onStateChanged(state);
        }
    }

    // 下载路径应用到下载引擎
    private void applyDownloadPaths() {
        // setDownloadPath is called once per volume in list order; the scanner yields at most one
        // volume.
        for (StorageVolume st : this.storages) {
            DownloadEngine.setDownloadPath(st.getDownloadPath());
        }
    }

    // 对应的handler，
    // 通常在工作线程中使用，
    // 使用scanner扫描可用设备后加载至引擎
    private class StorageHandler extends Handler {
        public StorageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:

                setState(State.SCANING);
                // The list is replaced rather than changed in place, and getStorages hands out a
                // copy, so callers keep a stable snapshot.
                storages = scanner.scan();
                setState(State.SCANNED);

                setState(State.LOADING);
                applyDownloadPaths();
                setState(State.LOADED);

                break;
            default:
                break;
            }
        }
    }

    StorageScanner getScanner() {
        return this.scanner;
    }

    public List<StorageVolume> getStorages() {
        List<StorageVolume> rst = new ArrayList<StorageVolume>();
        rst.addAll(storages);
        return rst;
    }

    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String str = intent.getAction();
            // Every action is first shown raw as a toast; bad removal and removal add a message,
            // and every action ends in a refresh.
            ToastUtil.show(context, str);
            if (str.equals("android.intent.action.MEDIA_BAD_REMOVAL")) {
                ToastUtil.show(context, "SD卡被拔出！", 0);
            } else if (!str.equals("android.intent.action.MEDIA_EJECT")) {
                if (str.equals("android.intent.action.MEDIA_REMOVED")) {
                    ToastUtil.show(context, "SD卡已移除！", 0);
                } else if (str.equals("android.intent.action.MEDIA_MOUNTED")) {
                } else if (str.equals("android.intent.action.MEDIA_UNMOUNTED")) {
                } else if (str.equals("android.intent.action.MEDIA_UNMOUNTABLE")) {
                } else if (str.equals("android.intent.action.MEDIA_SHARED")) {
                }
            }
            refresh();
        }

    };

    // 移除广播接收器
    private void unregisterMediaReceiver() {
        try {
            // unregisterReceiver throws if the receiver is not registered; catching it keeps
            // release from failing.
            this.context.unregisterReceiver(mediaReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在程序退出之前释放存储管理器
     */
    public static void release() {
        if (instance != null) {
            instance.unregisterMediaReceiver();
            instance = null;
        }
    }
}
