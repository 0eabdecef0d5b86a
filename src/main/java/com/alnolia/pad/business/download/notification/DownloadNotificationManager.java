/*
 * Builds and posts a single status-bar notification that mirrors one download task, either as a
 * plain notification or as a foreground service's notification. setTask must run before show or
 * showForeground, because it rebuilds the Notification that those methods post from the task's
 * state, title, speed and progress. Every post, every cancel and the PendingIntent use the same
 * id, the download_notification layout resource. A new post therefore replaces the previous one,
 * and plain and foreground posts share one slot. The service from the last showForeground or
 * stopForegroundService call is kept so that hide can choose between leaving foreground mode and
 * cancelling.
 */
package com.alnolia.pad.business.download.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.business.download.manager.DownloadTaskManager;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.support.network.SizeFormatter;
import com.cyvolio.kankan.pad.R;

/**
 * This class will help you manage your notification
 * under different android version.
 */
class DownloadNotificationManager {
    
    /**
     * Rebuilt on each setTask call and null until the first one.
     */
    private Notification notification;
    
    private NotificationManager notificationManager;
    
    private Context context;
    
    /**
     * Last task passed to setTask; the built notification reflects its fields as they were at that
     * call.
     */
    private TaskInfo task;
    
    /**
     * Current service which responsible for start foreground mode.
     */
    private Service service;
    
    /**
     * The context supplies resources, the package name and the PendingIntent, so it must stay
     * valid while notifications are built.
     */
    DownloadNotificationManager(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }
    
    void setTask(TaskInfo info) {
        this.task = info;
        notification = buildNotification(task);
    }
    
    /**
     * Show notification at status bar without foreground mode.
     */
    void show() {
        // Uses the layout id as the notification id, the same one showForeground and hide use, so
        // this replaces any earlier post instead of adding a second one.
        notificationManager.notify(R.layout.download_notification, notification);
    }
    
    /**
     * Hide broadcast notification.
     */
    void hide() {
        // When no service has been recorded yet, this cancels by id even in foreground mode.
        // stopForeground(true) also removes the foreground notification.
        if (NotificationHelper.getExistingInstance().isForegroundMode() && service != null) {
            service.stopForeground(true);
        } else {
            notificationManager.cancel(R.layout.download_notification);
        }
        
    }
    
    /**
     * Show a notification system can not kill.
     * @param service indicate which service call this method
     */
    void showForeground(Service service) {
        // Recorded so that a later hide can leave foreground mode through the same service.
        this.service = service;
        service.startForeground(R.layout.download_notification, notification);
        
    }
    
    /**
     * Stop current foreground service.
     * @param service indicate which service call this method
     */
    void stopForegroundService(Service service) {
        this.service = service;
        // Passing true removes the notification along with foreground mode. Callers that want it
        // to stay visible post it again with show, as the service does.
        service.stopForeground(true);
    }

    private Notification buildNotification(TaskInfo info) {
        int layout = R.layout.download_notification;
        // Devices below Honeycomb get a separate layout, and both layouts must define the same
        // view ids used below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            layout = R.layout.download_notification_old_version;
        }
        
        RemoteViews contentView = new RemoteViews(context.getPackageName(), layout);
        contentView.setTextViewText(R.id.tv_title, getTitle(info));
        // Icon inside the layout; the state branches set only the status-bar icon.
        contentView.setImageViewResource(R.id.iv_icon, android.R.drawable.stat_sys_download_done);
        
        Notification notification = new Notification();
        
        // Notice content.
        switch (info.state) {
        
        case 0:
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = getTitle(info) + context.getString(R.string.download_waiting);
            notification.icon = android.R.drawable.stat_sys_download;
            contentView.setViewVisibility(R.id.pb_download_progress, View.VISIBLE);
            contentView.setViewVisibility(R.id.tv_speed, View.INVISIBLE);
            contentView.setViewVisibility(R.id.tv_progress, View.INVISIBLE);
            // Indeterminate bar for this state, so the max and progress values are not drawn as a
            // fraction.
            contentView.setProgressBar(R.id.pb_download_progress, (int) info.fileSize,
                            (int) info.downloadedSize, true);
            contentView.setTextViewText(R.id.tv_status, context.getString(R.string.download_waiting));
            break;
            
        case 1:
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.tickerText = context.getString(R.string.download_start) + getTitle(info);
            notification.icon = android.R.drawable.stat_sys_download;
            contentView.setViewVisibility(R.id.pb_download_progress, View.VISIBLE);
            contentView.setViewVisibility(R.id.tv_speed, View.VISIBLE);
            contentView.setViewVisibility(R.id.tv_progress, View.VISIBLE);
            
            // Determinate bar showing downloadedSize out of fileSize, both narrowed to int.
            contentView.setProgressBar(R.id.pb_download_progress, (int) info.fileSize,
                            (int) info.downloadedSize, false);
            contentView.setTextViewText(R.id.tv_status, context.getString(R.string.download_progress));
            contentView.setTextViewText(R.id.tv_speed, getSpeedText(info));
            contentView.setTextViewText(R.id.tv_progress, getProgressText(info));
            break;
            
        case 2:
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = context.getString(R.string.download_pause) + getTitle(info);
            notification.icon = android.R.drawable.stat_sys_download_done;
            contentView.setViewVisibility(R.id.pb_download_progress, View.VISIBLE);
            contentView.setViewVisibility(R.id.tv_speed, View.VISIBLE);
            contentView.setViewVisibility(R.id.tv_progress, View.VISIBLE);
            
            contentView.setProgressBar(R.id.pb_download_progress, (int) info.fileSize,
                            (int) info.downloadedSize, true);
            contentView.setTextViewText(R.id.tv_status, context.getString(R.string.download_pausing));
            contentView.setTextViewText(R.id.tv_speed, getSpeedText(info));
            contentView.setTextViewText(R.id.tv_progress, getProgressText(info));
            break;
            
        case 3:
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Only the finished and failed states ask for the default sound.
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.tickerText = getTitle(info) + context.getString(R.string.download_finish);
            notification.icon = android.R.drawable.stat_sys_download_done;
            // GONE removes the bar's space from the layout, while INVISIBLE on the speed and
            // progress text keeps theirs.
            contentView.setViewVisibility(R.id.pb_download_progress, View.GONE);
            contentView.setViewVisibility(R.id.tv_speed, View.INVISIBLE);
            contentView.setViewVisibility(R.id.tv_progress, View.INVISIBLE);
            contentView.setTextViewText(R.id.tv_status, context.getString(R.string.download_finish));
            break;
            
        case 4:
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.tickerText = context.getString(R.string.download_failed) + getTitle(info);
            notification.icon = android.R.drawable.stat_sys_download;
            contentView.setViewVisibility(R.id.pb_download_progress, View.GONE);
            contentView.setViewVisibility(R.id.tv_speed, View.INVISIBLE);
            contentView.setViewVisibility(R.id.tv_progress, View.INVISIBLE);
            contentView.setTextViewText(R.id.tv_status, context.getString(R.string.download_failed));
            break;
            
        default:
            break;
        }
        
        // Notification widget.
        Intent intent = new Intent(context, MainActivity.class);
        // These extras tell MainActivity which fragment to open and which task to show.
        intent.putExtra("fragment", "local_fragment");
        intent.putExtra("task", info);
        // Needed because the intent is started from outside an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent and replaces its
        // extras, so a tap carries the task from the latest build.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.layout.download_notification, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;
        
        // Limit length to prevent crash abnormally.
        notification.tickerText = truncateTitle(notification.tickerText.toString());
        return notification;
    }
    
    private String getTitle(TaskInfo info) {
        // The file index is stripped before truncating, so the cut applies to the display name.
        String taskName = DownloadTaskManager.stripFileIndex(info.name);
        return truncateTitle(taskName);
    }
    
    private String getSpeedText(TaskInfo info) {
        // The rate is formatted by SizeFormatter with 0 as the second argument, and "/s" is
        // appended.
        String speedText = SizeFormatter.format(info.downloadRate, 0) + 
                "/s";
        return speedText;
    }
    
    private static String getProgressText(TaskInfo info) {
        // Scaling by 1000 and rounding keeps one decimal place. For 1234 of 5000 bytes, 0.2468 ×
        // 1000 = 246.8 rounds to 247 and shows as "24.7%"; a complete download gives 1000 and
        // "100.0%".
        int percent = Math.round((float) info.downloadedSize / info.fileSize * 1000f);
        float displayPercent = (float) percent / 10f;
        return displayPercent + "%";
    }
    
    private String truncateTitle(String finalTitle) {
        // Titles longer than 12 characters keep their first 11 and gain "...", for 14 in total. A
        // 13-character "ABCDEFGHIJKLM" becomes "ABCDEFGHIJK..."; exactly 12 characters pass
        // through unchanged.
        if (finalTitle.length() > 12) {
            finalTitle = finalTitle.substring(0, 11) + "...";
        }
        
        return finalTitle;
    }

}
