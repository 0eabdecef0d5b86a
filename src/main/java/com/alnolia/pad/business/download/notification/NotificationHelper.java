/*
 * Process-wide singleton that starts the download notification service and answers the service's
 * mode queries. getInstance must run before any getExistingInstance call, which returns null until
 * then.
 */
package com.alnolia.pad.business.download.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper {
    
    /**
     * Created by the first getInstance call; later calls ignore their context and reuse the first
     * one.
     */
    private static NotificationHelper instance;

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        
        return instance;
    }
    
    public static NotificationHelper getExistingInstance() {
        return instance;
    }
    
    private Context context;
    
    private NotificationManager notificationService;
    
    private boolean running = false;
    
    private NotificationHelper(Context context) {
        this.context = context;
        this.notificationService = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }
    
    public boolean isRunning() {
        return running;
    }

    public void startDownloadService() {
        Intent intent = new Intent(context, DownloadNotificationService.class);
        intent.setAction("startdownload");
        // "startdownload" is the action DownloadNotificationService reacts to by scheduling an
        // immediate update.
        context.startService(intent);
    }
    
    public boolean isForegroundMode() {
        // Always true, so the service always takes its foreground-mode branches.
        return true;
    }
}
