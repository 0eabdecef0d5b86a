/*
 * Reads and writes playback positions from two sources: offline downloads, whose position is
 * stored on the DownloadTaskPo found by task id, and online titles, whose position comes from
 * RecordPresenter play records. Both notify methods read the stored value on the calling thread,
 * then post a Runnable to a main-looper Handler, so RecordListener.onRecord runs on the main
 * thread with the value wrapped in a RecordPo. The listener field is read when the Runnable runs,
 * not when it is posted, so a listener set before then still receives the value.
 */
package com.cyvolio.player.record;

import android.os.Handler;
import android.os.Looper;

import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.business.record.RecordPresenter;
import com.alnolia.pad.business.record.po.PlayRecordPo;

public class PlayerRecordManager {
	RecordListener listener;

	private Handler handler = new Handler(Looper.getMainLooper());

	// 最后一次播放记录获取
	private RecordPresenter recordManager;

	public PlayerRecordManager() {
		recordManager = new RecordPresenter();
	}

	// 保存播放时间
	public void savePlayTime(long playTime, long fileSizeInBytes, int taskId) {
		// An unknown task id is a silent no-op; total_time is filled with the byte size passed in.
		DownloadTaskPo pvo = DownloadTaskPo.getTaskByTaskId(taskId);
		if (pvo != null) {
			pvo.last_play_time = playTime;
			pvo.total_time = fileSizeInBytes;
			pvo.save();
		}
	}

	// 保存影片播放记录
	public void saveRecord(PlayRecordPo record) {
		recordManager.reportPlayRecord(record);
	}

	public void notifyLastPlayTime(int taskId) {
		// 离线播放的
		DownloadTaskPo pvo = DownloadTaskPo.getTaskByTaskId(taskId);
		if (pvo != null) {
			long playTime = pvo.last_play_time;
			// Negative stored positions produce no callback; 0 and above are delivered.
			if (playTime >= 0) {
				handler.post(new LastPlayTimeNotifier(this, playTime));
			}
		}
	}

	// 在线播放的
	public void notifyMovieTiming(long reid, long rid) {
		final PlayRecordPo playRecordPo = recordManager.findPlayRecord(
				reid, rid);
		// A missing record or a negative movietiming posts nothing, so the listener hears nothing
		// for this title.
		if (playRecordPo != null && playRecordPo.movietiming >= 0) {
			handler.post(new MovieTimingNotifier(this, playRecordPo));
		}
	}

	public void setRecordListener(RecordListener listener) {
		this.listener = listener;
	}

	public static class RecordPo {
		public long movieTiming;
	}

	public interface RecordListener {
		void onRecord(RecordPo recordPo);
	}

	static class LastPlayTimeNotifier implements Runnable {
		final PlayerRecordManager manager;
		final long playTime;

		LastPlayTimeNotifier(
				final PlayerRecordManager manager, final long playTime) {
			this.manager = manager;
			this.playTime = playTime;
		}

		public void run() {
			// A listener that is still null when the Runnable runs drops the value silently; the
			// same holds in MovieTimingNotifier.
			if (manager.listener != null) {
				RecordPo recordPo = new RecordPo();
				recordPo.movieTiming = playTime;
				manager.listener.onRecord(recordPo);
			}
		}
	}

	static class MovieTimingNotifier implements Runnable {
		final PlayerRecordManager manager;
		final PlayRecordPo playRecordPo;

		MovieTimingNotifier(
				final PlayerRecordManager manager, final PlayRecordPo playRecordPo) {
			this.manager = manager;
			this.playRecordPo = playRecordPo;
		}

		public void run() {
			if (manager.listener != null) {
				RecordPo recordPo = new RecordPo();
				recordPo.movieTiming = playRecordPo.movietiming;
				manager.listener.onRecord(recordPo);
			}
		}
	}
}
