/*
 * Shared row view for download lists. It maps an integer download state to the status icon, status
 * text, grey overlay and progress display, and it can slide a light strip across the progress bar.
 * Subclasses call bindData first so the check box reflects the item. They then call
 * updateProgress, setStateIcon and, for downloading items, playLightAnimation. Visibility changes
 * go through setViewVisibility, which tolerates layouts that lack some of these children.
 */
package com.alnolia.pad.business.download.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.support.network.SizeFormatter;
import com.alnolia.pad.support.widget.TextProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyvolio.kankan.pad.R;

@SuppressLint("ViewConstructor")
public class BaseDownloadItemView extends ADownloadItemView {

	ImageView iconView;
	ImageView posterView;
	ImageView folderView;
	TextView videoCountView;
	View downloadStatusView;
	ImageView statusIconView;
	TextView statusTextView;
	TextProgressBar progressBar;
	CheckBox checkBox;
	TextView titleView;
	TextView totalSizeView;
	View progressLightView;
	View blackLayoutView;

	/**
	 * Image loading options supplied at construction; subclasses use them when displaying poster
	 * or screenshot images.
	 */
	protected DisplayImageOptions displayOptions;

	public BaseDownloadItemView(Context context,
			DisplayImageOptions displayOptions, int layoutId) {
		super(context, layoutId);
		this.displayOptions = displayOptions;
	}

	/**
	 * Any id that is absent from the inflated layout leaves its field null. setViewVisibility
	 * tolerates that, but direct calls on the field do not.
	 */
	@Override
	public void initChildView(View parent) {
		iconView = (ImageView) parent.findViewById(R.id.iv_icon);
		posterView = (ImageView) parent.findViewById(R.id.iv_poster);
		folderView = (ImageView) parent.findViewById(R.id.iv_folder);
		videoCountView = (TextView) parent.findViewById(R.id.tv_video_count);
		downloadStatusView = parent.findViewById(R.id.download_status);
		statusIconView = (ImageView) parent
				.findViewById(R.id.iv_download_status);
		statusTextView = (TextView) parent.findViewById(R.id.tv_download_status);
		progressBar = (TextProgressBar) parent.findViewById(R.id.tpb_progress);
		checkBox = (CheckBox) parent.findViewById(R.id.cb_check);
		titleView = (TextView) parent.findViewById(R.id.tv_title);
		totalSizeView = (TextView) findViewById(R.id.tv_total_size);
		progressLightView = parent.findViewById(R.id.iv_progress_light);
		blackLayoutView = parent.findViewById(R.id.iv_black_layout);
	}

	protected void updateProgress(int state, long downLoadSize, long totalSize) {
		// State 3 is the finished state, so the progress bar is replaced by the formatted total
		// size. Every other state, including unknown ones, shows the bar with downLoadSize out of
		// totalSize.
		if (state == 3) {
			// 隐藏进度条, 显示完成时总共大小
			setViewVisibility(progressBar, View.GONE);
			setViewVisibility(totalSizeView, View.VISIBLE);
			totalSizeView.setText(SizeFormatter.format(totalSize));
		} else {
			// 显示进度条, 隐藏完成时总共大小
			setViewVisibility(progressBar, View.VISIBLE);
			setViewVisibility(totalSizeView, View.GONE);
			progressBar.updateProgress(downLoadSize, totalSize);
		}
	}

	/*
	 * 设置如下内容： 1.下载状态图标 2.下载状态文案 3.灰色遮罩
	 * 4.progress_light（下载中才显示）
	 */
	protected void setStateIcon(int state) {
		// States are 0 waiting, 1 downloading, 2 paused, 3 finished and 4 failed. State 1 leaves
		// the progress light alone because playLightAnimation shows it, while each other listed
		// state hides it. Unknown states change nothing, so the views keep whatever a previous
		// bind set.
		switch (state) {
		case 0:
			setViewVisibility(statusIconView, View.VISIBLE);
			setViewVisibility(statusTextView, View.VISIBLE);
			setViewVisibility(progressLightView, View.GONE);
			setViewVisibility(blackLayoutView, View.VISIBLE);
			statusIconView
					.setImageResource(R.drawable.icon_local_wait_normal);
			statusTextView.setText("等待中");
			break;
		case 1:
			setViewVisibility(statusIconView, View.VISIBLE);
			setViewVisibility(statusTextView, View.VISIBLE);
			setViewVisibility(blackLayoutView, View.VISIBLE);
			statusIconView
					.setImageResource(R.drawable.icon_local_download_normal);
			statusTextView.setText("下载中");
			break;
		case 2:
			setViewVisibility(statusIconView, View.VISIBLE);
			setViewVisibility(statusTextView, View.VISIBLE);
			setViewVisibility(progressLightView, View.GONE);
			setViewVisibility(blackLayoutView, View.VISIBLE);
			statusIconView
					.setImageResource(R.drawable.icon_local_pause_normal);
			statusTextView.setText("暂停中");
			break;
		case 3:
			setViewVisibility(statusIconView, View.GONE);
			setViewVisibility(statusTextView, View.GONE);
			setViewVisibility(progressLightView, View.GONE);
			setViewVisibility(blackLayoutView, View.GONE);
			break;
		case 4:
			setViewVisibility(statusIconView, View.VISIBLE);
			setViewVisibility(statusTextView, View.VISIBLE);
			setViewVisibility(progressLightView, View.GONE);
			setViewVisibility(blackLayoutView, View.VISIBLE);
			statusIconView.setImageResource(R.drawable.icon_local_fail_normal);
			statusTextView.setText("下载失败");
			break;
		default:
			break;
		}
	}

	// 没有变化就不设置
	protected void setViewVisibility(View view, int visibility) {
		// Null views are skipped, so layouts without a given child still bind.
		if (view != null && view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	@Override
	protected void onSelectChange(boolean isChecked) {
		checkBox.setChecked(isChecked);
	}

	@Override
	public void onCheckModeChange(boolean isCheckMode) {
		checkBox.setVisibility(isCheckMode ? View.VISIBLE : View.GONE);
	}

	@Override
	public void bindData(SelectableItem item, int position) {
		// Only the checked flag is bound here; subclasses fill in the rest.
		setChecked(item.isChecked());
	}

	/**
	 * 播放progress light的动画
	 * 
	 * @param progress
	 *            0-1 完成的比例
	 */
	protected void playLightAnimation(float progress) {
		// The light slides left from its layout position by the unfinished share of the bar width.
		// For example, progress 0.25 on a 400 px bar gives endX = -0.75 * 400 = -300, a 300 px
		// slide over two seconds. Progress 1 gives no movement.
		float endX = -(1 - progress) * progressBar.getWidth();
		Animation animation = new TranslateAnimation(0, endX, 0, 0);
		animation.setDuration(2000);
		progressLightView.setVisibility(View.VISIBLE);
		progressLightView.startAnimation(animation);
	}
}
