/*
 * Scans the primary and secondary storage roots breadth-first on a background AsyncTask and keeps
 * the LocalVideo table in step with the video files it finds. ScanTask holds a work list of
 * directories. collectRoots seeds the list. Each scanDirectory call handles the head, appends any
 * scannable subdirectories and then removes the head. drainQueue repeats this until the list is
 * empty or the task is cancelled. New or changed rows from one directory are published as a single
 * batch, which the ScanListener receives on the UI thread. startScan replaces any running task,
 * and stopScan cancels the task without starting another.
 */
package com.alnolia.pad.business.local;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alnolia.logging.Logger;
import com.alnolia.media.Media;
import com.alnolia.pad.business.local.po.LocalPlayRecordPo;
import com.alnolia.pad.business.local.po.LocalVideoPo;
import com.alnolia.pad.support.network.AppInfo;
import com.alnolia.pad.support.network.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocalVideoScanner {

    private static final Logger logger = Logger.getLogger(LocalVideoScanner.class);

    private Context context;

    /**
     * Kept here so that each new ScanTask can be given the same listener.
     */
    private ScanListener listener;

    /**
     * Null before the first scan and after cancelScan, so isScanning reports false in both cases.
     */
    private ScanTask scanTask;

    public LocalVideoScanner(Context context) {
        this.context = context;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
        // Rebinding the live task means a listener set during a scan still receives the callbacks
        // that remain.
        if (scanTask != null) {
            scanTask.setListener(this.listener);
        }
    }

    /**
     * 开启一个异步扫描，结果通过监听器回调 <br />
     * 如果先前已经开启了任务，那么取消先前的任务
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startScan() {
        if (scanTask != null) {
            // The old task is detached before it is cancelled, so its onScanCancelled is skipped
            // and the listener does not see a cancel just before the new task's onScanStarted.
            scanTask.setListener(null);
        }
        cancelScan();
        scanTask = new ScanTask(context);
        scanTask.setListener(listener);
        // From Honeycomb on, plain execute runs tasks one after another. The thread-pool executor
        // stops the scan from queuing behind other AsyncTasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            scanTask.execute();
        } else {
            scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        cancelScan();
    }

    public boolean isScanning() {
        return scanTask != null ? scanTask.isScanning() : false;
    }

    private void cancelScan() {
        if (scanTask != null) {
            // cancel(true) interrupts the worker thread. The scan loops also poll isCancelled, so
            // work stops at the next entry, and onCancelled runs instead of onPostExecute.
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    private boolean isScannableDir(File file) {
        // A directory holding a .nomedia file is never queued, so its whole subtree is skipped.
        String filePath = file + "/.nomedia";
        File neverScan = new File(filePath);
        return !neverScan.exists();
    }

    private boolean isVideoFile(File file) {
        // Lowercasing makes ".MP4" match. Locale.US avoids locale-specific case mapping.
        String fileName = file.getName().trim().toLowerCase(Locale.US);
        boolean result;
        // The accepted extensions depend on player support: six containers when it is supported,
        // otherwise only mp4 and 3gp.
        if (AppInfo.isPlayerSupported()) {
            result = fileName.endsWith(".flv") || fileName.endsWith(".mp4") || fileName.endsWith(".xv") || fileName.endsWith(".mkv")
                    || fileName.endsWith(".rmvb") || fileName.endsWith(".avi");
        } else {
            result = fileName.endsWith(".mp4") || fileName.endsWith(".3gp");
        }
        // 过滤时长约 15 秒且小于 1.5M 的短视频
        if ((fileName.endsWith(".mp4") || fileName.endsWith(".flv")) && Build.VERSION.SDK_INT >= 11) {
            // This filter can only clear result. If the duration lookup throws, the answer based
            // on the extension stands.
            try {
                int duration = Media.getDuration(Uri.parse(file.getAbsolutePath()));
                // Bytes divided by 1,048,576. For example, 1,572,864 bytes gives exactly 1.5,
                // which still counts as short when the duration is between 14 and 16.
                float videoSize = (float) (file.length() / (1024 * 1024.0));
                if (14 <= duration && duration <= 16 && videoSize <= 1.5) {
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Background worker that publishes one List<LocalVideoPo> for each directory that produced new
     * or changed rows.
     */
    private class ScanTask extends AsyncTask<Void, List<LocalVideoPo>, Void> {

        /**
         * Directories still to scan. Index 0 is the one being scanned, and only the background
         * thread touches this list.
         */
        private List<File> foundFiles = new ArrayList<File>();

        private ScanListener listener;

        /**
         * Set and cleared in UI-thread callbacks, so it is true from onPreExecute until
         * onPostExecute or onCancelled.
         */
        private boolean scanning = false;

        public ScanTask(Context context) {

        }

        public void setListener(ScanListener listener) {
            this.listener = listener;
        }

        public boolean isScanning() {
            return scanning;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onScanStarted();
            }
            scanning = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            drainQueue();
            return null;
        }

        @Override
        protected void onProgressUpdate(List<LocalVideoPo>... values) {
            // A batch that arrives after cancellation is dropped.
            if (!isCancelled() && listener != null) {
                listener.onVideosFound(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onScanFinished();
            }
            scanning = false;
        }

        @Override
        protected void onCancelled(Void result) {
            if (listener != null) {
                listener.onScanCancelled();
            }
            scanning = false;
        }

        private void collectRoots() {
            List<String> storages = new ArrayList<String>();

            String primary = StorageUtils.getPrimaryStoragePath(context);
            String secondly = StorageUtils.getSecondaryStoragePath(context);

            // The list is still empty here. The second contains check skips a secondary path
            // identical to the primary one.
            if (!TextUtils.isEmpty(primary) && !storages.contains(primary)) {
                storages.add(primary);
            }

            if (!TextUtils.isEmpty(secondly) && !storages.contains(secondly)) {
                storages.add(secondly);
            }

            for (int i = 0; i < storages.size(); i++) {
                File candidate = null;
                try {
                    // A root whose canonical path fails, or that does not exist, is left out, and
                    // the only trace is the log line.
                    candidate = new File(new File(storages.get(i)).getCanonicalPath());
                } catch (IOException e) {
                    logger.error("failed to getCanonicalPath.");
                }
                if (candidate != null && candidate.exists()) {
                    foundFiles.add(candidate);
                }
            }
        }

        private void drainQueue() {
            collectRoots();
            // scanDirectory always removes the head, so this loop advances. On cancel, the
            // remaining directories are abandoned.
            while (foundFiles.size() > 0 && !isCancelled()) {
                scanDirectory(foundFiles.get(0));
            }
        }

        private void scanDirectory(File file) {
            List<LocalVideoPo> screenItems = new ArrayList<LocalVideoPo>();
            // listFiles returns null for an unreadable directory. Nothing is published then, but
            // the head is still removed.
            File[] files = file.listFiles();
            if (files != null) {
                List<File> fileList = Arrays.asList(files);
                for (int i = 0; i < fileList.size() && !isCancelled(); i++) {
                    File entry = fileList.get(i);
                    if (entry.isDirectory()) {
                        if (isScannableDir(entry)) {
                            foundFiles.add(entry);
                        } else {
                            // For a .nomedia directory, every LocalVideo row whose path starts
                            // with this directory's path is deleted, which drops videos found
                            // there in earlier scans.
                            LocalVideoPo.deleteLikePath(entry.getAbsolutePath());
                            continue;
                        }
                    } else {
                        if (isVideoFile(entry)) {
                            float videoSizeMB = (float) (entry.length() / (1024 * 1024.0));
                            // status:
                            // 0 -> null or new record
                            // 1 -> normal
                            // 2 -> playing
                            LocalVideoPo video = new LocalVideoPo();
                            video.name = entry.getName();
                            video.path = entry.getAbsolutePath();
                            video.size = videoSizeMB;
                            video.status = 0;
                            // The lookup is by the @Key path column.
                            if (!video.exists()) {
                                // Zero-byte files are neither stored nor reported.
                                if (video.size > 0) {
                                    logger.debug("found video, path={}", video.path);
                                    video.save();
                                    screenItems.add(video);
                                }
                            } else {
                                // The saved row's status and size are the ones compared.
                                video = LocalVideoPo.findByPath(video.path);
                                boolean needSave = false;
                                LocalPlayRecordPo playRecord = LocalPlayRecordPo.findByPath(video.path);
                                // A play record forces status 2. With no record, any status other
                                // than 1 becomes 1. For example, a row saved as 0 on the first
                                // scan becomes 1 on the next scan and is reported again.
                                if (playRecord != null && video.status != 2) {
                                    video.status = 2;
                                    needSave = true;
                                } else if (playRecord != null || video.status == 1) {
                                    // nothing to do.

                                } else {
                                    video.status = 1;
                                    needSave = true;
                                }
                                // The size is compared exactly as a float, so any change in byte
                                // length triggers a save.
                                if (video.size != videoSizeMB) {
                                    video.size = videoSizeMB;
                                    needSave = true;
                                } // 只有出现变化才保存
                                // Unchanged rows are not reported, so rescanning an unchanged
                                // library publishes nothing for them.
                                if (needSave) {
                                    video.save();
                                    screenItems.add(video);
                                }

                            }
                        }
                    }
                }
                if (screenItems.size() > 0) {
                    publishProgress(screenItems);
                }
            }
            // This removes the directory passed in. Subdirectories were appended at the tail,
            // which gives breadth-first order.
            foundFiles.remove(0);
        }
    }

    /**
     * Callbacks arrive on the UI thread: onScanStarted, then one onVideosFound per non-empty
     * batch, then onScanFinished or onScanCancelled.
     */
    public interface ScanListener {

        public void onScanStarted();

        public void onVideosFound(List<LocalVideoPo> videoList);

        public void onScanFinished();

        public void onScanCancelled();
    }
}
