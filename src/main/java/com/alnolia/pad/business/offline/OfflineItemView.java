/*
 * One grid cell for an offline task: bind fills it from a task and its selection state, and the
 * poster and download areas route clicks either to selection toggling or to actions on the owning
 * OfflineFragment. A poster click on a BT task opens a nested OfflineFragment with arguments
 * matching that fragment's initArguments keys. On a normal task it shows the fetching dialog and
 * requests a play URL with action 1; the download area requests action 2 once network access is
 * granted, and both results arrive in the fragment's onPlayUrl.
 */
package com.alnolia.pad.business.offline;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.pad.support.network.DeviceUtils;
import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.helper.NetworkHelper;

public class OfflineItemView extends RelativeLayout {
	private int widescreenImageHeight, widescreenImageWidth;
	private int normalImageHeight, normalImageWidth;

	TextView nameView;
	ImageView folderIcon;
	RelativeLayout videoLayout;
	RelativeLayout downloadLayout;
	RelativeLayout posterLayout;
	CheckBox checkBox;

	private XLLixianTask task;
	private int position;
	private Context context;
	private OfflineFragment fragment;
	private String savePath;

	public OfflineItemView(Context context, OfflineFragment fragment) {
		super(context);
		View.inflate(context, R.layout.fragment_offline_item, this);

		nameView = (TextView) findViewById(R.id.fragment_offline_list_item_txt_name);
		folderIcon = (ImageView) findViewById(R.id.offlinespace_folder_bt);
		videoLayout = (RelativeLayout) findViewById(R.id.fragment_offline_RL_video);
		downloadLayout = (RelativeLayout) findViewById(R.id.fragment_offline_download_RL);
		posterLayout = (RelativeLayout) findViewById(R.id.fragment_offline_poster_RL);
		checkBox = (CheckBox) findViewById(R.id.cb_check);
		posterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPosterClick(v);
			}
		});

		downloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDownloadClick();
			}
		});
		// context and fragment are assigned after the listeners are set, which works because
		// clicks can only come after construction.
		loadImageSizes();
		this.context = context;
		this.fragment = fragment;
	}

	public void bind(XLLixianTask task, boolean isInCheckMode,
			boolean isChecked, int pos, String savePath) {
		this.task = task;
		this.position = pos;
		this.savePath = savePath;
		// Layout params are changed in place, so the requestLayout call further down is needed for
		// the new size to apply.
		if (DeviceUtils.isWidescreen()) {
			posterLayout.getLayoutParams().height = widescreenImageHeight;
			posterLayout.getLayoutParams().width = widescreenImageWidth;
		} else {
			posterLayout.getLayoutParams().height = normalImageHeight;
			posterLayout.getLayoutParams().width = normalImageWidth;
		}

		// A BT task is a folder: the video and download areas become invisible but keep their
		// space, and the folder icon shows.
		if (this.task.isBtTask()) {
			videoLayout.setVisibility(View.INVISIBLE);
			downloadLayout.setVisibility(View.INVISIBLE);
			folderIcon.setVisibility(View.VISIBLE);
			this.nameView.setText(this.task.getDetailInfo().taskname);
		} else { // 单一视频
			folderIcon.setVisibility(View.GONE);
			videoLayout.setVisibility(View.VISIBLE);
			downloadLayout.setVisibility(View.VISIBLE);
			nameView.setText(this.task.getDetailInfo().taskname);

		}

		posterLayout.requestLayout();

		setChecked(isChecked);
		setCheckVisible(isInCheckMode);
	}

	public void onPosterClick(View v) {
		// A tap taken by selection mode does nothing more; otherwise offline shows the fragment's
		// network error view.
		if (!fragment.toggleItemCheck(OfflineItemView.this, position)) {
			if (!NetworkHelper.isNetworkAvailable(context)) {
				fragment.showNetworkError();
			} else {
				if (task.isBtTask()) {
					Bundle data = new Bundle();
					data.putLong("taskId", task.getTaskId());
					data.putBoolean("isBt", true);
					data.putString("urlBt", task.getDetailInfo().url);
					data.putString("taskName", task.getDetailInfo().taskname);
					// clickFromBT makes the nested fragment hide its delete bar.
					data.putBoolean("clickFromBT", true);
					fragment.openFragmentInto(fragment, OfflineFragment.class,
							R.id.content_frame, data);
				} else {
					fragment.showFetchingDialog(true);
					DownloadManager.getInstance().requestPlayUrl(
							1, task, savePath,
							fragment);
				}
			}
		}
	}

	public void onDownloadClick() {
		if (!fragment.toggleItemCheck(OfflineItemView.this, position)) {
			// The download area does nothing for BT tasks; the dialog opened here cannot be
			// dismissed by touching outside it.
			if (!task.isBtTask()) {
				fragment.showFetchingDialog(false);
				startDownload();
			}
		}
	}

	public void startDownload() {
		NetworkHelper.getInstance().requestAccess(context,
				NetworkHelper.AccessType.DOWNLOAD_ACCESS, null, null,

				new Runnable() {

					@Override
					public void run() {
						// The request runs only from this Runnable, passed to requestAccess for
						// download access.
						DownloadManager.getInstance().requestPlayUrl(
								2, task,
								savePath, fragment);
					}
				},

				null);
	}

	private void loadImageSizes() {
		Resources res = getResources();
		widescreenImageHeight = res
				.getDimensionPixelSize(R.dimen.offline_fragment_widescreen_image_height);
		widescreenImageWidth = res
				.getDimensionPixelSize(R.dimen.offline_fragment_widescreen_image_width);
		normalImageHeight = res
				.getDimensionPixelSize(R.dimen.offline_fragment_normalscreen_image_height);
		normalImageWidth = res
				.getDimensionPixelSize(R.dimen.offline_fragment_normalscreen_image_width);
	}

	public boolean getCheckBoxStatus() {
		return checkBox.isChecked();
	}

	public void setChecked(boolean isChecked) {
		checkBox.setChecked(isChecked);
		// Refreshes the box's drawable state so the new checked state is drawn.
		checkBox.refreshDrawableState();
	}

	private void setCheckVisible(boolean shouldShow) {
		checkBox.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
	}
}
