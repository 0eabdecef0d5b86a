package com.cyvolio.player.record;

import android.os.Handler;
import android.os.Looper;

import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.business.record.RecordPresenter;
import com.alnolia.pad.business.record.po.PlayRecordPo;

public class PlayerRecordManager {
	PlayerRecordManager$RecordListener listener;

	/**
	 * Bound to the main looper so listener callbacks always run on the UI thread, whatever thread
	 * calls notify*.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	// 最后一次播放记录获取
	private RecordPresenter recordManager;

	public PlayerRecordManager() {
		recordManager = new RecordPresenter();
	}

	// 保存播放时间
	public void savePlayTime(long playTime, long fileSizeInBytes, int taskId) {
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

	/**
	 * Posts the stored offline play time to the listener; a negative stored time sends nothing.
	 */
	public void notifyLastPlayTime(int taskId) {
		// 离线播放的
		DownloadTaskPo pvo = DownloadTaskPo.getTaskByTaskId(taskId);
		if (pvo != null) {
			long playTime = pvo.last_play_time;
			if (playTime >= 0) {
				handler.post(new PlayerRecordManager$1(this, playTime));
			}
		}
	}

	// 在线播放的
	public void notifyMovieTiming(long reid, long rid) {
		// Posts only when a record exists for this reid/rid and its movietiming is not negative.
		final PlayRecordPo playRecordPo = recordManager.findPlayRecord(
				reid, rid);
		if (playRecordPo != null && playRecordPo.movietiming >= 0) {
			handler.post(new PlayerRecordManager$2(this, playRecordPo));
		}
	}

	/**
	 * Holds a single listener; a later call replaces it, and null stops delivery.
	 */
	public void setRecordListener(PlayerRecordManager$RecordListener listener) {
		this.listener = listener;
	}
}
