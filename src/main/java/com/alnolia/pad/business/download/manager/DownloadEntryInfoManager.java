/*
 * Polls the shared DownloadManager once a second and reports how many download tasks are
 * unfinished to a registered DownloadTaskCountListener, but only when that number changes.
 * setTaskCountListener starts the polling by queueing message 1. Each time the Handler handles
 * message 1 it queues another one 1000 ms later. reset removes the pending message, clears both
 * listeners and forgets the last reported count.
 */
package com.alnolia.pad.business.download.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alnolia.logging.Logger;
import com.alnolia.mediaserver.download.TaskInfo;

public class DownloadEntryInfoManager {
	private OnDownloadInfoChangedListener infoChangedListener;
	DownloadTaskCountListener taskCountListener;
	private DownloadInfo downloadInfo;
	Logger logger = Logger.getLogger(DownloadEntryInfoManager.class);
	private Context context;
	private DownloadManager downloadManager;

	public DownloadEntryInfoManager(Context context) {
		this.context = context;
		downloadManager = DownloadManager.getInstance();
	}

	/**
	 * 显示未完成任务数量
	 */
	public void setTaskCountListener(DownloadTaskCountListener listener) {
		taskCountListener = listener;
		// Removing any queued poll first keeps a single polling chain alive even when the listener
		// is set several times.
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
	}

	public void reset() {
		handler.removeMessages(1);
		downloadInfo = null;
		lastTaskCount = -1;
		if (infoChangedListener != null) {
			infoChangedListener = null;
		}

		if (taskCountListener != null) {
			taskCountListener = null;
		}
	}

	/**
	 * No real count equals -1, so the first poll after construction or reset always notifies the
	 * listener.
	 */
	int lastTaskCount = -1;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int count = countUnfinishedTasks();
				// With no listener the count is not recorded, so a listener set later still gets
				// the current count on its first poll.
				if (taskCountListener != null && lastTaskCount != count){
					taskCountListener.onTaskCountChanged(count);
					lastTaskCount = count;
				}
				// The poll reschedules itself and only stops when reset removes message 1.
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 1000);
				break;
			}
		}
	};

	public interface OnDownloadInfoChangedListener {

	}

	public interface DownloadTaskCountListener {
		void onTaskCountChanged(int count);
	}

	public static class DownloadInfo {
		public int completedCount;
		public int taskCount;
		public int speed;
		public String poster;

		@Override
		public String toString() {
			return "completedCount:" + completedCount + " taskCount:"
					+ taskCount + " speed:" + speed + " poster" + poster;
		}
	}

	/**
	 * Tasks in state 3 are not counted and every other state is. A null task list, as getTasks
	 * returns while disconnected, gives zero.
	 */
	final int countUnfinishedTasks() {
		int unfinished = 0;
		TaskInfo[] allTasks = downloadManager.getTasks();
		if (allTasks != null) {
			for (TaskInfo taskInfo : allTasks) {
				switch (taskInfo.state) {
				case 3:
					break;
				default:
					unfinished++;
					break;
				}
			}
		}
		return unfinished;
	}

}
