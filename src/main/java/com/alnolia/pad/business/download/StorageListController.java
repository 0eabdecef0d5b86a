/*
 * Shows one StorageView per storage volume inside a container and keeps their sizes current.
 * start() runs a background looper whose only job is to re-post a reload every 1000 ms. The reload
 * itself is posted to the main thread, so all view and SparseArray changes happen there. Each
 * reload either rebuilds every view, when the set of volume ids changed, or rebinds the existing
 * views in place. The mode chosen at construction decides how a view is bound, whether it can be
 * clicked to select, and which downloaded size is passed to the optional SizeListener.
 */
package com.alnolia.pad.business.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.business.download.manager.DownloadTaskManager;
import com.alnolia.pad.business.download.storage.StorageManager;
import com.alnolia.pad.business.download.storage.StorageVolume;
import com.alnolia.pad.business.download.view.StorageView;

import java.util.List;

public class StorageListController {
    /**
     * Receives total, downloaded and available bytes for the one volume whose id equals storageId,
     * on the main thread, each time a reload binds that volume in a video or download mode.
     */
    public static abstract class SizeListener {
        int storageId;
        public SizeListener(int storageId) {
            this.storageId = storageId;
        }
        public abstract void onProgress(long total, long downloads, long available);
    }

    private Context context;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ViewGroup container;
    /**
     * -1 means nothing is chosen, and getSelectedStorage then falls back to the first view; in
     * selection mode it holds the id of the checked volume.
     */
    private int selectedId = -1;

    /**
     * Keyed by volume id in append order; any id missing here that the current volume list
     * contains triggers a full rebuild.
     */
    private SparseArray<StorageView> storageViews = new SparseArray<StorageView>();

    private HandlerThread refreshThread;
    protected Handler refreshHandler;

    private int mode;

    private SizeListener sizeListener;

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public StorageListController(ViewGroup container, int mode) {
        this.context = container.getContext();
        this.container = container;
        this.mode = mode;
    }

    /**
     * Each call creates a new thread and a new one-second loop, so pair it with stop().
     */
    public void start() {
        refreshThread = new HandlerThread("fresh_list");
        refreshThread.start();
        refreshHandler = new RefreshHandler(refreshThread.getLooper());
        // The first reload happens at once; later ones are scheduled by the handler itself.
        refreshHandler.sendEmptyMessage(REFRESH_INTERVAL);
    }

    /**
     * Quitting the looper drops the pending delayed message, which ends the cycle; a reload
     * already posted to the main thread still runs. If start() was never called, the resulting
     * exception is swallowed here.
     */
    public void stop() {
        try {
            refreshThread.quit();
        } catch (Exception e) {
            // can safely ignore
        }
    }

    public void refresh() {
        reloadStorages();
    }

    private class RefreshHandler extends Handler {

        public RefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REFRESH_INTERVAL:
                reloadStorages();
                // Re-arming after each reload gives a fixed one-second period until stop() quits
                // the looper.
                sendEmptyMessageDelayed(REFRESH_INTERVAL, 1000);
                break;
            }
        }
    }

    /** 设置视频大小 */
    private long downloadedSize;
    /**
     * Only the two video modes bind this value, while download mode computes its own from the task
     * list; the refresh shows the new value without waiting for the next tick.
     */
    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
        refresh();
    }

    /**
     * Returns the first view's volume while nothing is selected, or null when no volumes are
     * shown.
     */
    public StorageVolume getSelectedStorage() {
        if (selectedId == -1) {
            return storageViews.size() > 0 ? storageViews.valueAt(0).getStorageInfo() : null;
        } else {
            return storageViews.get(selectedId).getStorageInfo();
        }
    }

    /**
     * Checks exactly the view whose volume id equals selectedId and unchecks the rest, so a
     * selectedId of -1 unchecks all.
     */
    private synchronized void updateChecked() {

        for (int i = 0; i < storageViews.size(); i++) {
            StorageView v = storageViews.valueAt(i);
            v.setChecked(v.getStorageInfo().getId() == selectedId);
        }
    }

    private void reloadStorages() {

        // Posting keeps view changes on the main thread even when called from the refresh looper.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {

                List<StorageVolume> newStorages = StorageManager.getCurrent().getStorages();

                boolean updated = false;

                // A single volume turns selection mode into the confirm layout below.
                boolean nodual = newStorages.size() == 1;

                // With equal counts, an unknown id still means the list changed; equal counts with
                // all ids known leave the views in place.
                if (newStorages.size() != storageViews.size()) {
                    updated = true;
                } else {
                    for (StorageVolume v : newStorages) {
                        if (storageViews.get(v.getId()) == null) {
                            updated = true;
                            break;
                        }
                    }
                }

                // Fetched once per reload and shared by every volume; stays null outside download
                // mode.
                TaskInfo[] tasks = null;
                if (mode == MODE_DOWNLOAD) {
                    tasks = DownloadTaskManager.getInstance().getTasks();
                }

                if (updated) {
                    container.removeAllViews();
                    storageViews.clear();

                    // with a single storage there is nothing to select
                    int m = mode;
                    // Example: mode is MODE_VIDEO_SEL and one volume is found, so m becomes
                    // MODE_VIDEO_CONF, selectedId stays -1 and no click listener is attached.
                    if (nodual && mode == MODE_VIDEO_SEL) {
                        m = MODE_VIDEO_CONF;
                    }

                    // 0 only flags that a selection is needed; it is replaced by a real volume id
                    // once the views exist.
                    selectedId = m == MODE_VIDEO_SEL ? 0 : -1;

                    for (StorageVolume si : newStorages) {
                        StorageView v = new StorageView(context, m);
                        if (m == MODE_DOWNLOAD) {
                            // This local shadows the field, so download mode reports the task sum,
                            // not the value from setDownloadedSize.
                            long downloadedSize = computeDownloaded(si, tasks);
                            v.bindStorageInfo(si, downloadedSize, false);
                            if (sizeListener != null && si.getId() == sizeListener.storageId) {
                                sizeListener.onProgress(
                                        si.getTotalBytes(),
                                        downloadedSize,
                                        si.getAvailableBytes());
                            }
                        } else if (m == MODE_VIDEO_CONF || m == MODE_VIDEO_SEL) {
                            v.bindStorageInfo(si, downloadedSize, true);
                            if (sizeListener != null && si.getId() == sizeListener.storageId) {
                                sizeListener.onProgress(
                                        si.getTotalBytes(),
                                        downloadedSize,
                                        si.getAvailableBytes());
                            }
                        } else {
                            // Any other mode shows the volume without a downloaded figure and
                            // never notifies the listener.
                            v.setStorageInfo(si);
                        }
                        if (m == MODE_VIDEO_SEL) {
                            v.setOnClickListener(storageClickListener);
                        }
                        container.addView(v);
                        storageViews.append(si.getId(), v);
                    }

                    // A rebuild resets the choice to the first volume, so an earlier click is
                    // replaced whenever the volume set changes.
                    if (selectedId != -1) {
                        selectedId = newStorages.get(0).getId();
                        updateChecked();
                    }
                } else {

                    // Volumes without a view are skipped. This path tests mode rather than m, but
                    // both video modes bind the same way.
                    for (StorageVolume sv : newStorages) {
                        StorageView v = storageViews.get(sv.getId());
                        if (v != null) {
                            if (mode == MODE_DOWNLOAD) {
                                long downloadedSize = computeDownloaded(sv, tasks);
                                v.bindStorageInfo(sv, downloadedSize, false);
                                if (sizeListener != null && sv.getId() == sizeListener.storageId) {
                                    sizeListener.onProgress(
                                            sv.getTotalBytes(),
                                            downloadedSize,
                                            sv.getAvailableBytes());
                                }
                            } else if (mode == MODE_VIDEO_CONF || mode == MODE_VIDEO_SEL) {
                                v.bindStorageInfo(sv, downloadedSize, true);
                                if (sizeListener != null && sv.getId() == sizeListener.storageId) {
                                    sizeListener.onProgress(
                                            sv.getTotalBytes(),
                                            downloadedSize,
                                            sv.getAvailableBytes());
                                }
                            } else {
                                v.setStorageInfo(sv);
                            }

                        }
                    }
                }

            }

        });
    }

    /**
     * Adds downloadedSize of every task in the array, and null or empty arrays give 0. Example:
     * tasks with 100 and 250 bytes give 350.
     */
    private long computeDownloaded(StorageVolume s, TaskInfo[] task) {
        long d = 0;
        if (task != null && task.length > 0) {
            for (TaskInfo ti : task) {
                d += ti.downloadedSize;
            }
        }
        return d;
    }

    /**
     * Attached only in selection mode, it moves the check mark to the clicked volume.
     */
    private View.OnClickListener storageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            StorageView v = (StorageView) view;
            selectedId = v.getStorageInfo().getId();
            updateChecked();
        }
    };

    /**
     * Message code for the refresh loop, not a duration; the period is the 1000 ms literal in the
     * handler.
     */
    private final static int REFRESH_INTERVAL = 1;

    /**
     * Modes passed to the constructor; any other value shows plain storage info.
     */
    private static final int MODE_DOWNLOAD = 2;
    private static final int MODE_VIDEO_SEL = 3;
    private static final int MODE_VIDEO_CONF = 4;
}
