/*
 * Walks the primary and secondary storage breadth first on a background AsyncTask to find video
 * files, records them through LocalVideoPo, and reports new or changed records to an
 * OnScanListener on the UI thread. VideoScanner holds at most one ScanVideoTask; startScan cancels
 * the previous one and hands the current listener to the new one, and setScanListener also updates
 * a running task. Directories holding a .nomedia file are skipped and their saved records removed.
 * Each scanned directory gives at most one onVideosFound call, between onScanStarted and either
 * onScanFinished or onScanCancelled.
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

public class VideoScanner {

    static final Logger LOG = Logger.getLogger(VideoScanner.class);

    Context context;

    public VideoScanner(Context context) {
        this.context = context;
    }

    /**
     * The current scan task, or null when none has started or the last one was cancelled; a
     * finished task stays here, so isScanning reads its flag.
     */
    private ScanVideoTask scanTask;
    private VideoScanner.OnScanListener listener;

    /**
     * A running task gets the new listener too, so callbacks switch at once.
     */
    public void setScanListener(VideoScanner.OnScanListener listener) {
        this.listener = listener;
        if (scanTask != null) {
            scanTask.setListener(listener);
        }
    }

    @SuppressWarnings("unchecked")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startScan() {
        // A running scan is cancelled first, detached so it cannot deliver onScanCancelled to the
        // listener after the new scan has started.
        if (scanTask != null) {
            scanTask.setListener(null);
        }
        cancelScanTask();
        scanTask = new ScanVideoTask(this, context);
        scanTask.setListener(listener);
        // Below API 11 plain execute is used; from 11 on the task goes to the thread pool so it
        // does not wait behind other serial AsyncTasks.
        if (Build.VERSION.SDK_INT < 11) {
            scanTask.execute();
        } else {
            scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void stopScan() {
        cancelScanTask();
    }

    public boolean isScanning() {
        boolean retValue = false;
        if (scanTask != null) {
            retValue = scanTask.isScanning();
        }
        return retValue;
    }

    /**
     * cancel(true) may interrupt the worker; AsyncTask then calls onCancelled instead of
     * onPostExecute, and the scan loops poll isCancelled to stop early.
     */
    private void cancelScanTask() {
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    private boolean shouldScanDirectory(File dir) {
        return !new File(dir + "/" + ".nomedia").exists();
    }

    final boolean isVideoFile(File file) {
        boolean result = false;
        String fileName = file.getName().trim().toLowerCase(Locale.US);
        if (AppInfo.isPlayerSupported()) {
            result = fileName.endsWith(".flv") || fileName.endsWith(".mp4")
                || fileName.endsWith(".xv") || fileName.endsWith(".mkv")
                || fileName.endsWith(".rmvb") || fileName.endsWith(".avi");
        } else {
            result = fileName.endsWith(".mp4") || fileName.endsWith(".3gp");
        }
        // clips of about 15 seconds and at most 1.5 MB are skipped
        if (fileName.endsWith(".mp4") || fileName.endsWith(".flv")) {
            if (Build.VERSION.SDK_INT >= 11) {
                int duration = Media.getDuration(Uri.parse(file.getAbsolutePath()));
                // Bytes to megabytes: 1,572,864 bytes gives exactly 1.5, still skipped when the
                // duration is 14 to 16; one more byte keeps the file.
                float size = (float) (file.length() / (1024.0 * 1024.0));
                if (14 <= duration && duration <= 16 && size <= 1.5) {
                    result = false;
                }
            }
        }
        return result;
    }

    public interface OnScanListener {

        public void onScanStarted();

        public void onVideosFound(List<LocalVideoPo> result);

        public void onScanFinished();

        public void onScanCancelled();
    }

    /**
     * pendingDirs works as a queue: the head is scanned, its subdirectories are appended and the
     * head is removed, giving a breadth-first walk from each storage root. It is touched only on
     * the worker thread.
     */
    class ScanVideoTask extends AsyncTask<Void, List<LocalVideoPo>, Void> {

        final VideoScanner owner;
        private List<File> pendingDirs = new ArrayList<File>();
        private VideoScanner.OnScanListener listener;
        /**
         * Set true in onPreExecute and false in notifyFinished or notifyCancelled, all of which
         * run on the UI thread.
         */
        private boolean scanning = false;

        public ScanVideoTask(VideoScanner owner, Context context) {
            this.owner = owner;
        }

        public void setListener(VideoScanner.OnScanListener listener) {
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
            scanStorageRoots();
            return null;
        }

        @Override
        protected void onProgressUpdate(List<LocalVideoPo>... values) {
            notifyVideosFound(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyFinished(result);
        }

        @Override
        protected void onCancelled(Void result) {
            notifyCancelled(result);
        }

        /**
         * Each publishProgress call passes one list, so only values[0] is read; lists arriving
         * after cancellation are dropped.
         */
        protected void notifyVideosFound(List<LocalVideoPo>... values) {
            if (!isCancelled() && listener != null) {
                listener.onVideosFound(values[0]);
            }
        }

        protected void notifyFinished(Void result) {
            if (listener != null) {
                listener.onScanFinished();
            }
            scanning = false;
        }

        protected void notifyCancelled(Void result) {
            if (listener != null) {
                listener.onScanCancelled();
            }
            scanning = false;
        }

        /**
         * The secondary path is added only when non-empty and not equal to the primary string;
         * each root is made canonical, and one that fails or does not exist is left out.
         */
        private void collectStorageRoots() {
            List<String> roots = new ArrayList<String>();
            String noramlPath = StorageUtils.getPrimaryStoragePath(owner.context);
            String secondPath = StorageUtils.getSecondaryStoragePath(owner.context);
            if (!TextUtils.isEmpty(noramlPath) && !roots.contains(noramlPath)) {
                roots.add(noramlPath);
            }
            if (!TextUtils.isEmpty(secondPath) && !roots.contains(secondPath)) {
                roots.add(secondPath);
            }
            for (int i = 0; i < roots.size(); i++) {
                File root = null;
                try {
                    root = new File(new File(roots.get(i)).getCanonicalPath());
                } catch (IOException e) {
                    LOG.warn("failed to getCanonicalPath.");
                }
                if (root != null && root.exists()) {
                    pendingDirs.add(root);
                }
            }
        }

        private void scanStorageRoots() {
            collectStorageRoots();
            // scanDirectory always removes the head, so each pass moves the queue forward;
            // cancelling stops before the next directory.
            while (pendingDirs.size() > 0 && !isCancelled()) {
                scanDirectory(pendingDirs.get(0));
            }
        }

        private void scanDirectory(File dir) {
            List<LocalVideoPo> videos = new ArrayList<LocalVideoPo>();
            File[] files = dir.listFiles();
            if (files != null) {
                List<File> fileList = Arrays.asList(files);
                for (int i = 0; i < fileList.size(); i++) {
                    if (isCancelled()) {
                        break;
                    }
                    File file = fileList.get(i);
                    // Subdirectories are queued unless they contain .nomedia; for those,
                    // LocalVideoPo.deleteLikePath removes saved records under that path.
                    if (file.isDirectory()) {
                        if (shouldScanDirectory(file)) {
                            pendingDirs.add(file);
                        } else {
                            LocalVideoPo.deleteLikePath(file.getAbsolutePath());
                        }
                    } else if (isVideoFile(file)) {
                        float sizeInMb = (float) (file.length() / (1024.0 * 1024.0));
                        LocalVideoPo video = new LocalVideoPo();
                        video.name = file.getName();
                        video.path = file.getAbsolutePath();
                        video.size = sizeInMb;
                        video.status = 0;
                        // New records start with status 0, and one of zero size, such as an empty
                        // file, is neither saved nor reported.
                        if (!video.exists()) {
                            if (video.size > 0) {
                                LOG.debug("found video, path={}", video.path);
                                video.save();
                                videos.add(video);
                            }
                        } else {
                            // The saved row is compared: its status becomes 2 when a play record
                            // exists and 1 otherwise.
                            video = LocalVideoPo.findByPath(video.path);
                            boolean changed = false;
                            LocalPlayRecordPo playRecord = LocalPlayRecordPo.findByPath(video.path);
                            if (playRecord != null && video.status != 2) {
                                video.status = 2;
                                changed = true;
                            } else {
                                if (playRecord == null && video.status != 1) {
                                    video.status = 1;
                                    changed = true;
                                }
                            }
                            // The saved size is compared exactly as a float, so any change in byte
                            // length that alters the quotient marks the record changed.
                            if (video.size != sizeInMb) {
                                video.size = sizeInMb;
                                changed = true;
                            }
                            // Only new records and those whose status or size changed are saved
                            // and reported.
                            if (changed) {
                                video.save();
                                videos.add(video);
                            }
                        }
                    }
                }
                if (videos.size() > 0) {
                    publishProgress(videos);
                }
            }
            // Removal happens even when listFiles returns null, as for an unreadable directory;
            // otherwise the scan loop would retry the same head forever.
            pendingDirs.remove(0);
        }
    }
}
