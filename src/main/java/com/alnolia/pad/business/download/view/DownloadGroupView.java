/*
 * Binds a download group to a list row. It shows a folder badge and item count when the group
 * holds more than one item, and a fixed logo or a loaded poster chosen by group type. It then
 * fills in the title, progress and state display from the base view.
 */
package com.alnolia.pad.business.download.view;

import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.alnolia.pad.business.download.manager.DownloadGroupPo;
import com.alnolia.pad.framework.data.SelectableItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyvolio.kankan.pad.R;

/**
 * 下载组列表元素视图
 * 
 */
@SuppressLint("ViewConstructor")
public class DownloadGroupView extends BaseDownloadItemView {

	public DownloadGroupView(Context context, DisplayImageOptions displayOptions) {
		super(context, displayOptions, R.layout.view_download_group_item);
	}

	@Override
	public void bindData(SelectableItem item, int position) {
		// 需要先调用super， checkBox会被设置
		super.bindData(item, position);
		DownloadGroupPo downloadGroup = (DownloadGroupPo) item;
		if (downloadGroup == null) {
			return;
		}

		// A count of 1 or less hides both badge views, so a reused row does not keep a previous
		// group's badge.
		if (downloadGroup.count > 1) {
			videoCountView.setVisibility(View.VISIBLE);
			videoCountView.setText(downloadGroup.count + "");
			folderView.setVisibility(View.VISIBLE);
		} else {
			videoCountView.setVisibility(View.GONE);
			folderView.setVisibility(View.GONE);
		}

		// Types 3 and 5 hide the poster and show a fixed logo. Any other type shows a placeholder
		// icon under the poster loaded from the group's URL.
		switch (downloadGroup.type) {
		case 3:
			posterView.setVisibility(View.GONE);
			iconView.setImageResource(R.drawable.icon_local_space_logo);
			break;
		case 5:
			posterView.setVisibility(View.GONE);
			iconView.setImageResource(R.drawable.icon_local_other_logo);
			break;
		default:
			iconView.setImageResource(R.drawable.bg_loacl_poster_none);
			posterView.setVisibility(View.VISIBLE);
			ImageLoaderHolder.getImageLoader().displayImage(downloadGroup.getPosterUrl(),
					posterView, displayOptions);
			break;
		}
		int state = downloadGroup.mState;
		titleView.setText(downloadGroup.getGroupName());
		long currentSize = downloadGroup.getDownloadedSize();
		long totalSize = downloadGroup.size;
		updateProgress(state, currentSize, totalSize);
		setStateIcon(state);
		if (state == 1) {
			// Progress is the downloaded share, so 50 of 200 bytes gives 0.25. With a size of 0,
			// the float division yields NaN or infinity rather than throwing.
			float progress = (float) currentSize / totalSize;
			playLightAnimation(progress);
		}
	}
}
