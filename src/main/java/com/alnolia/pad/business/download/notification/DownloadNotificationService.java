/*
 * Keeps the download notification in step with the download manager by polling on a worker
 * HandlerThread. A "startdownload" start command queues an update. Each update looks up the task
 * shown last again by id, compares it with the task the manager reports as downloading, and picks
 * which one to display. updateNotification then posts it in foreground or plain mode, as
 * NotificationHelper reports, and reschedules itself every 2 seconds while the displayed task is
 * in state 1. currentTask is read and written only in handleMessage on the worker thread.
 */
package com.alnolia.pad.business.download.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.business.download.manager.DownloadTaskManager;

public class DownloadNotificationService extends Service {
    
    /**
     * Process msg in another thread.
     */
    private static final int MSG_UPDATE_DOWNLOAD_STATE = 0x1;
    
    /**
     * Looper of worker thread.
     */
    private volatile Looper serviceLooper;
    
    /**
     * Handler runs in worker thread.
     */
    private volatile ServiceHandler serviceHandler;
    
    private DownloadNotificationManager notificationManager;
    
    private DownloadTaskManager taskManager;
    
    /**
     * Used to determine download task updates.
     */
    private TaskInfo currentTask;

    @Override
    public void onCreate() {
        super.onCreate();
        
        // A dedicated looper keeps the task-manager lookups and notification building off the main
        // thread.
        HandlerThread thread = new HandlerThread("DownloadService");
        thread.start();
        
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
        
        taskManager = DownloadTaskManager.getInstance();
        notificationManager = new DownloadNotificationManager(this);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("startdownload".equals(action)) {
                // Any other action, or a null intent, does nothing.
                scheduleUpdate(0);
            }
        }
        
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service unless new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Quitting the looper drops queued updates, so no rebuild runs after the service is gone.
        serviceLooper.quit();
        notificationManager.hide();
    }

    /**
     * deletedReason marks a switch away from a task that finished or was replaced, which keeps the
     * notification in foreground mode instead of demoting it.
     */
    private void updateNotification(TaskInfo info, boolean deletedReason) {
        // With no task to show, the notification is removed and foreground mode ends.
        if (info == null) {
            notificationManager.hide();
            stopForeground(true);
            return;
        }
        
        // Must come before every show call below, since they post the notification built here.
        notificationManager.setTask(info);

        if (NotificationHelper.getExistingInstance().isForegroundMode()) {
            if (info.state == 1) {
                notificationManager.showForeground(this);
                // update notification periodically if download is in progress.
                scheduleUpdate(2000);
            } else {
                if (deletedReason) {
                    notificationManager.showForeground(this);
                } else {
                    // A task that is neither active nor part of a switch is demoted to a plain
                    // notification, which keeps its auto-cancel flag. No further update is
                    // scheduled.
                    notificationManager.stopForegroundService(this);
                    notificationManager.show();
                }
                
            }
            
        } else {
            notificationManager.show();
            // update notification periodically if download is in progress.
            if (info.state == 1) {
                scheduleUpdate(2000);
            }
            
        }
    }
    
    /**
     * Schedule a new update message.
     */
    private void scheduleUpdate(int delayedMillis) {
        // Coalesces requests: a start command that arrives while a 2-second poll is pending
        // replaces it with an immediate update.
        serviceHandler.removeMessages(MSG_UPDATE_DOWNLOAD_STATE);
        serviceHandler.sendEmptyMessageDelayed(MSG_UPDATE_DOWNLOAD_STATE, delayedMillis);
    }
    
    /**
     * Handler used to schedule a notification update later on.
     */
    private class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            
            case MSG_UPDATE_DOWNLOAD_STATE:
                // While the helper reports running, the update is skipped and nothing is
                // rescheduled.
                if (!NotificationHelper.getExistingInstance().isRunning()) {
                    TaskInfo taskToDisplay = null;
                    
                    boolean deletedReason = false;
                    // Re-reads the previously shown task by id to get its current state, or null
                    // if the manager no longer has it.
                    TaskInfo localHistory = currentTask == null ? null : taskManager.getTaskInfoById(currentTask.id);
                    currentTask = taskManager.getDownloadingTask();
                    // The same task is still downloading, so it keeps being shown with fresh
                    // numbers.
                    if (localHistory != null && currentTask != null && localHistory.id == currentTask.id) { // 1
                        taskToDisplay = currentTask;
                        logDebug("1");
                        
                    } else if (localHistory != null && currentTask != null && localHistory.state == 3) { // 2
                        logDebug("2");
                        currentTask = null; // Do not run this branch again.
                        scheduleUpdate(2000);
                        taskToDisplay = localHistory;
                        deletedReason = true;
                    } else if (localHistory != null && currentTask != null && localHistory.id != currentTask.id && localHistory.state != 3) { // 3
                        notificationManager.hide();
                        notificationManager.stopForegroundService(DownloadNotificationService.this);
                        taskToDisplay = currentTask;
                        deletedReason = true;
                        logDebug("3");
                        
                    } else if (localHistory != null && currentTask == null) { // 4
                        logDebug("4");
                        taskToDisplay = localHistory;
                        
                    } else if (localHistory == null && currentTask != null) { // 5
                        notificationManager.hide();
                        taskToDisplay = currentTask;
                        logDebug("5");
                        
                    } else if (localHistory == null && currentTask == null) { // 6
                        // taskToDisplay stays null, so updateNotification also leaves foreground
                        // mode.
                        notificationManager.hide();
                        logDebug("6");
                    
                    }
                    
                    updateNotification(taskToDisplay, deletedReason);
                }
                
                break;
                
            default:
                break;
            }
        }
        
    }
    
    // just for debugging.
    private static void logDebug(String info) {
        Log.i("klilog", info);
    }

}
