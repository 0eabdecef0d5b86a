/*
 * Builds and posts one status-bar notification that mirrors a single download task, using a custom
 * RemoteViews layout whose widgets depend on the task's numeric state. refresh rebuilds the stored
 * Notification from the latest task, and show, startForeground and hide then act on that stored
 * object, so refresh must run first. The download_notification layout ID serves as both the
 * notification ID and the PendingIntent request code. Every post, foreground start and cancel
 * therefore targets the same entry, and each refresh replaces it instead of adding another.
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
import com.cyvolio.kankan.pad.R;
import com.alnolia.pad.business.download.manager.DownloadManager;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.support.network.SizeFormatter;

class DownloadNotifier {

    /**
     * Holds the service from the last startForeground or stopForeground call, so hide can leave
     * foreground mode on it; it is null until one of them runs.
     */
    @SuppressWarnings("unused")
    private Service service;

    private Context context;

    private TaskInfo taskInfo;

    private Notification notification;

    private NotificationManager notificationManager;

    DownloadNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    void refresh(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
        notification = buildNotification(this.taskInfo);
    }

    void show() {
        notificationManager.notify(R.layout.download_notification, notification);
    }

    /**
     * When the helper reports foreground mode and a service is known, stopForeground(true) both
     * leaves foreground mode and removes the notification; otherwise the notification is cancelled
     * by its shared ID.
     */
    void hide() {
        if (NotificationHelper.getExistingInstance().isForegroundMode() && service != null) {
            service.stopForeground(true);
        } else {
            notificationManager.cancel(R.layout.download_notification);
        }
    }

    /**
     * Posts under the same ID that show uses, so later show calls update the foreground
     * notification in place.
     */
    void startForeground(Service service) {
        this.service = service;
        service.startForeground(R.layout.download_notification, notification);
    }

    void stopForeground(Service service) {
        this.service = service;
        service.stopForeground(true);
    }

    /**
     * Picks an older layout below API 11 and fills in the title and icon. Each state then sets the
     * flags, ticker, small icon, status text, and which of the bar, speed and percentage views
     * appear.
     */
    private Notification buildNotification(TaskInfo taskInfo) {
        int layout = Build.VERSION.SDK_INT < 11 ? R.layout.download_notification_old_version
                : R.layout.download_notification;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), layout);
        contentView.setTextViewText(R.id.tv_title, getTitle(taskInfo));
        contentView.setImageViewResource(R.id.iv_icon, android.R.drawable.stat_sys_download_done);

        Notification notification = new Notification();

        switch (taskInfo.state) {
            // Waiting state: the bar animates as indeterminate and speed and percentage are
            // hidden. Auto-cancel lets a tap dismiss it.
            case 0:
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.tickerText = getTitle(taskInfo)
                        + context.getString(R.string.download_waiting);
                notification.icon = android.R.drawable.stat_sys_download;
                contentView.setViewVisibility(R.id.pb_download_progress, View.VISIBLE);
                contentView.setViewVisibility(R.id.tv_speed, View.INVISIBLE);
                contentView.setViewVisibility(R.id.tv_progress, View.INVISIBLE);
                // Sizes are scaled down so that files of 2 GB or more still fit the bar's int range.
                contentView.setProgressBar(R.id.pb_download_progress, toBarUnits(taskInfo.fileSize, taskInfo.fileSize),
                        toBarUnits(taskInfo.downloadedSize, taskInfo.fileSize), true);
                contentView.setTextViewText(R.id.tv_status,
                        context.getString(R.string.download_waiting));
                break;
            case 1:
                // Ongoing keeps the user from clearing it while data moves; this is the only state
                // with a determinate bar.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notification.tickerText = context.getString(R.string.download_start)
                        + getTitle(taskInfo);
                notification.icon = android.R.drawable.stat_sys_download;
                contentView.setViewVisibility(R.id.pb_download_progress, View.VISIBLE);
                contentView.setViewVisibility(R.id.tv_speed, View.VISIBLE);
                contentView.setViewVisibility(R.id.tv_progress, View.VISIBLE);
                contentView.setProgressBar(R.id.pb_download_progress, toBarUnits(taskInfo.fileSize, taskInfo.fileSize),
                        toBarUnits(taskInfo.downloadedSize, taskInfo.fileSize), false);
                contentView.setTextViewText(R.id.tv_status,
                        context.getString(R.string.download_progress));
                contentView.setTextViewText(R.id.tv_speed, getSpeedText(taskInfo));
                contentView.setTextViewText(R.id.tv_progress, getProgressText(taskInfo));
                break;
            case 2:
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.tickerText = context.getString(R.string.download_pause)
                        + getTitle(taskInfo);
                notification.icon = android.R.drawable.stat_sys_download_done;
                contentView.setViewVisibility(R.id.pb_download_progress, View.VISIBLE);
                contentView.setViewVisibility(R.id.tv_speed, View.VISIBLE);
                contentView.setViewVisibility(R.id.tv_progress, View.VISIBLE);
                contentView.setProgressBar(R.id.pb_download_progress, toBarUnits(taskInfo.fileSize, taskInfo.fileSize),
                        toBarUnits(taskInfo.downloadedSize, taskInfo.fileSize), true);
                contentView.setTextViewText(R.id.tv_status,
                        context.getString(R.string.download_pausing));
                contentView.setTextViewText(R.id.tv_speed, getSpeedText(taskInfo));
                contentView.setTextViewText(R.id.tv_progress, getProgressText(taskInfo));
                break;
            case 3:
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // The last two states hide the bar with GONE so it frees its space, and they play
                // the default sound when posted.
                notification.defaults = Notification.DEFAULT_SOUND;
                notification.tickerText = getTitle(taskInfo)
                        + context.getString(R.string.notification_download_seeding);
                notification.icon = android.R.drawable.stat_sys_download_done;
                contentView.setViewVisibility(R.id.pb_download_progress, View.GONE);
                contentView.setViewVisibility(R.id.tv_speed, View.INVISIBLE);
                contentView.setViewVisibility(R.id.tv_progress, View.INVISIBLE);
                contentView.setTextViewText(R.id.tv_status,
                        context.getString(R.string.notification_download_seeding));
                break;
            case 4:
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_SOUND;
                notification.tickerText = context.getString(R.string.download_finish)
                        + getTitle(taskInfo);
                notification.icon = android.R.drawable.stat_sys_download;
                contentView.setViewVisibility(R.id.pb_download_progress, View.GONE);
                contentView.setViewVisibility(R.id.tv_speed, View.INVISIBLE);
                contentView.setViewVisibility(R.id.tv_progress, View.INVISIBLE);
                contentView.setTextViewText(R.id.tv_status,
                        context.getString(R.string.download_finish));
                break;
        }

        // A tap opens the main screen on the local fragment with this task attached.
        // FLAG_ACTIVITY_NEW_TASK is needed because the starting context need not be an Activity.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("fragment", "local_fragment");
        intent.putExtra("task", taskInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a tap delivers the newest task, not the first one built.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.layout.download_notification,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;
        // The title was shortened on its own, and joining it with the state text can push the
        // ticker over the limit again, so it is shortened once more here.
        notification.tickerText = ellipsize(notification.tickerText.toString());
        return notification;
    }

    private String getTitle(TaskInfo taskInfo) {
        return ellipsize(DownloadManager.stripIndexPrefix(taskInfo.name));
    }

    private String getSpeedText(TaskInfo taskInfo) {
        return SizeFormatter.format(taskInfo.downloadRate, 0) + "/s";
    }

    /**
     * Scales to per-mille, rounds, then divides by 10 to keep one decimal: 1 of 3 bytes gives
     * 333.33, rounded to 333, shown as "33.3%". With both sizes zero, 0/0 is NaN, Math.round gives
     * 0, and the text is "0.0%".
     */
    private static String getProgressText(TaskInfo taskInfo) {
        return (Math.round(taskInfo.downloadedSize / (float) taskInfo.fileSize * 1000) / (float) 10)
                + "%";
    }

    /**
     * The divisor is one more than the number of whole Integer.MAX_VALUE multiples in the file
     * size, and it scales both max and progress so their ratio holds. For 3,000,000,000 bytes the
     * divisor is 2: max becomes 1,500,000,000, and 1,000,000,000 downloaded becomes 500,000,000.
     * Below 2,147,483,647 bytes the divisor is 1.
     */
    private static int toBarUnits(long size, long fileSize) {
        long divisor = fileSize / Integer.MAX_VALUE + 1;
        return (int) (size / divisor);
    }

    /**
     * Text over 12 characters keeps its first 11 and gains "...", so "Downloading_a" (13
     * characters) becomes "Downloading...". Text of 12 or fewer characters comes back unchanged.
     */
    private String ellipsize(String text) {
        return text.length() > 12 ? text.substring(0, 11) + "..." : text;
    }

}
