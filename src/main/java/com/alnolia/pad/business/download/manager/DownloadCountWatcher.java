/*
 * Polls the download task list once a second on the looper of the thread that created the watcher.
 * It counts tasks whose state is not 3 and tells the CountListener whenever that count differs
 * from the last one delivered. setCountListener starts or restarts the poll, and reset stops it,
 * clearing the listener and the remembered count.
 */
package com.alnolia.pad.business.download.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alnolia.logging.Logger;
import com.alnolia.mediaserver.download.TaskInfo;

public class DownloadCountWatcher {

    Logger logger = Logger.getLogger(DownloadCountWatcher.class);

    public interface DownloadObserver {}
    public interface CountListener {
        void onCountChanged(int count);
    }

    public class DownloadStats {
        public int completedCount;
        public int taskCount;
        public int speed;
        public String poster;

        @Override
        public String toString() {
            return "completedCount:" + completedCount + " taskCount:" + taskCount + " speed:"
                    + speed + " poster" + poster;
        }
    }

    /**
     * -1 never equals a real count, so the first poll after creation or reset always reports.
     */
    private int lastCount = -1;
    private DownloadObserver manager;
    private DownloadStats stats;
    private DownloadTaskManager taskManager;
    private Context context;
    private CountListener listener;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH:
                    int count = countUnfinished();
                    // The count is remembered only once delivered, so with no listener every poll
                    // compares against the old value again.
                    if (listener != null && lastCount != count) {
                        listener.onCountChanged(count);
                        lastCount = count;
                    }
                    // Removing first keeps a single pending poll even if setCountListener has also
                    // queued one.
                    handler.removeMessages(REFRESH);
                    handler.sendEmptyMessageDelayed(REFRESH, 1000);
                    break;
            }
        }
    };

    public DownloadCountWatcher(Context context) {
        this.context = context;
        taskManager = DownloadTaskManager.getInstance();
    }

    private static final int REFRESH = 1;

    /**
     * Queues an immediate poll and removes earlier pending ones, so only one loop runs.
     */
    public void setCountListener(CountListener listener) {
        this.listener = listener;
        handler.removeMessages(REFRESH);
        handler.sendEmptyMessage(REFRESH);
    }

    /**
     * Removing the message stops the loop, since only the handler re-queues it.
     */
    public void reset() {
        handler.removeMessages(REFRESH);
        stats = null;
        lastCount = -1;
        if (manager != null) {
            manager = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Example: task states 3, 0 and 1 give a count of 2; a null or empty array gives 0.
     */
    private int countUnfinished() {
        int count = 0;
        TaskInfo[] tasks = taskManager.getTasks();
        if (tasks != null) {
            for (TaskInfo info : tasks) {
                if (info.state != 3) {
                    count++;
                }
            }
        }
        return count;
    }
}
