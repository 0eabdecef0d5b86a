/*
 * Shows one storage volume as a row with a title, a usage progress bar and a check box. One of
 * four type constants, given at construction, picks the layout and behaviour. bindStorageInfo
 * fills the title and bar and can mark a pending size change as a second progress value.
 * setChecked keeps the check box, the bar's checked look and the title colour in step with a
 * stored flag.
 */
package com.alnolia.pad.business.download.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnolia.pad.business.download.storage.StorageVolume;
import com.alnolia.pad.support.widget.TextProgressBar;
import com.cyvolio.kankan.pad.R;

@SuppressLint("ViewConstructor")
public class StorageView extends LinearLayout {

	public CheckBox checkBox;

	public TextView titleView;

	public TextProgressBar progressBar;

	/**
	 * One of the TYPE_LAYOUT constants; it is fixed after construction.
	 */
	private int layoutType;

	private StorageVolume storageInfo;

	private boolean checked;

	/**
	 * 使用用户信息进度条
	 */
	public final static int TYPE_LAYOUT_USERINFO = 1;
	// 仅下载目录，与用户信息一致
	public final static int TYPE_LAYOUT_DOWNLOAD = 2;
	// 下载时选择存储卡
	public final static int TYPE_LAYOUT_SELECITON = 3;
	// 下载时选择存储卡,额外有全部存放设置
	public final static int TYPE_LAYOUT_SINGLE_SELECITON = 4;

	public StorageView(Context context, int layoutType) {
		super(context);
		View view = inflate(getContext(), layoutResIdForType(layoutType), this);
		checkBox = (CheckBox) view.findViewById(R.id.cb_check);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		progressBar = (TextProgressBar) view.findViewById(R.id.tpb_progress);
		this.layoutType = layoutType;
		applyLayoutType();
	}

	/**
	 * Unknown types fall through to resource id 0.
	 */
	private int layoutResIdForType(int layoutType) {
		int layoutResId = 0;
		switch (layoutType) {
		case TYPE_LAYOUT_SELECITON:
			layoutResId = R.layout.view_storage_selection;
			break;
		case TYPE_LAYOUT_DOWNLOAD:
			layoutResId = R.layout.view_storage_download;
			break;
		case TYPE_LAYOUT_USERINFO:
			layoutResId = R.layout.view_storage_user_info;
			break;
		case TYPE_LAYOUT_SINGLE_SELECITON:
			layoutResId = R.layout.view_storage_selection_single;
			break;
		default:
			break;
		}
		return layoutResId;
	}

	/**
	 * Only the user info and selection types change anything. The first swaps the bar drawable,
	 * and the second makes the row clickable with a visible check box. The download and single
	 * selection types keep the layout's defaults.
	 */
	private void applyLayoutType() {
		switch (layoutType) {
		// 展示进度
		case TYPE_LAYOUT_USERINFO:
			progressBar
					.setProgressDrawable(getResources().getDrawable(R.drawable.storage_progress_bar_userinfo_style));
			break;
		// 显示checkbox
		case TYPE_LAYOUT_SELECITON:
			setStorageCheckable(true);
			break;
		case TYPE_LAYOUT_DOWNLOAD:
		default:
			break;
		}
	}

	private void setStorageCheckable(boolean checkable) {
		setClickable(checkable);
		checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
	}

	public void setStorageInfo(StorageVolume storageInfo) {
		// A delta of -1 selects the single usage bar.
		bindStorageInfo(storageInfo, -1, false);
	}

	public void bindStorageInfo(StorageVolume storageInfo, long deltaSize,
			boolean forStart) {
		this.storageInfo = storageInfo;
		titleView.setText(this.storageInfo.describe(getContext()));
		long usedSize = this.storageInfo.getUsedBytes();
		long totalSize = this.storageInfo.getTotalBytes();
		// A negative delta shows plain usage. Otherwise, take 10 GB used, a 2 GB delta and 32 GB
		// total: forStart passes 10 and 12 GB, and the other case passes 8 and 10 GB.
		if (deltaSize < 0) {
			progressBar.updateProgress(usedSize, totalSize);
		} else {
			if (forStart) {
				progressBar.updateDualProgress(usedSize, usedSize + deltaSize,
						totalSize);
			} else {
				progressBar.updateDualProgress(usedSize - deltaSize, usedSize,
						totalSize);
			}
		}
	}

	public StorageVolume getStorageInfo() {
		return this.storageInfo;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		checkBox.setChecked(this.checked);
		progressBar.setChecked(this.checked);
		int color = this.checked ? parseColor("17", "17", "1a")
				: parseColor("92", "92", "92");
		titleView.setTextColor(color);
	}

	private int parseColor(String rHex, String gHex, String bHex) {
		// Each channel is parsed as hex, so "17" becomes 23 and "92" becomes 146; a string that is
		// not valid hex throws NumberFormatException.
		return Color.rgb(Integer.parseInt(rHex, 16),
				Integer.parseInt(gHex, 16), Integer.parseInt(bHex, 16));
	}

	public boolean getIsChecked() {
		return this.checked;
	}

}
