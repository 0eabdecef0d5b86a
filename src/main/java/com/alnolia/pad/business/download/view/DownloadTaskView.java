/*
 * Binds a single download task to a list row. It hides the group badges, loads the task's
 * screenshot into the poster view and shows a shortened episode name. It then drives the base
 * view's progress and state display from the task info.
 */
package com.alnolia.pad.business.download.view;

import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.framework.data.SelectableItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyvolio.kankan.pad.R;

@SuppressLint("ViewConstructor")
public class DownloadTaskView extends BaseDownloadItemView {

	public DownloadTaskView(Context context, DisplayImageOptions displayOptions) {
		super(context, displayOptions, R.layout.view_download_task_item);
	}

	@Override
	public void bindData(SelectableItem item, int position) {
		// 需要先调用super， checkBox会被设置
		super.bindData(item, position);

		DownloadTaskPo downloadTask = (DownloadTaskPo) item;
		if (downloadTask == null) {
			return;
		}
		setViewVisibility(videoCountView, View.GONE);
		setViewVisibility(folderView, View.GONE);

		ImageLoaderHolder.getImageLoader().displayImage(downloadTask.getScreenShotUrl(),
				posterView, displayOptions);
		// 取不到状态时按下载失败显示
		int state = 4;
		// Any exception while reading the state, such as missing task info, leaves state 4 so the
		// row shows as failed.
		try {
			state = downloadTask.mTaskInfo.state;
		} catch (Exception e) {
			e.printStackTrace();
		}
		titleView.setText(formatEpisodeName(downloadTask.episode_name));
		// Without task info, both sizes fall back to 0.
		long currentSize = downloadTask.mTaskInfo != null ? downloadTask.mTaskInfo.downloadedSize : 0;
		long totalSize = downloadTask.mTaskInfo != null ? downloadTask.mTaskInfo.fileSize : 0;
		updateProgress(state, currentSize, totalSize);
		setStateIcon(state);
		if (state == 1) {
			float progress = (float) currentSize / totalSize;
			playLightAnimation(progress);
		}
	}

	/**
	 * Drops the first two underscore-separated parts when there are at least three, so x_y_Title_2
	 * becomes Title_2 while a_b stays as it is. Null or empty names come back unchanged.
	 */
	private String formatEpisodeName(String episode_name) {
		if (!TextUtils.isEmpty(episode_name)) {
			String[] splits = episode_name.split("_");
			if (splits != null && splits.length >= 3) {
				String deleteStr = splits[0] + "_" + splits[1] + "_";
				episode_name = episode_name.substring(deleteStr.length());
			}
		}
		return episode_name;
	}
}
