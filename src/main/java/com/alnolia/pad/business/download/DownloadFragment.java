/*
 * Hosts the my-videos screen: a storage bar fed by StorageListController, and two radio tabs that
 * swap a downloaded-tasks fragment and a local-videos fragment into fl_content. initViewProperty
 * sets up the views and child fragments, and loadData builds and refreshes the controller. onStart
 * and onStop start and stop the controller, so loadData has to run before onStart.
 */
package com.alnolia.pad.business.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.local.LocalVideoFragment;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.support.network.SizeFormatter;
import com.cyvolio.kankan.pad.R;

public class DownloadFragment extends BaseFragment {
	ViewGroup storageContainer;
	TextView otherSizeView;
	TextView kankanSizeView;
	TextView freeSizeView;
	RadioGroup tabGroup;
	RadioButton downloadedTab;
	RadioButton myVideoTab;

	private LocalVideoFragment localVideoFragment;
	private DownloadGroupFragment downloadGroupFragment;
	private StorageListController storageController;
	/**
	 * The "other" figure is total minus this app's usage and the free space, e.g. 32 GB total,
	 * 5 GB used by the app and 10 GB free gives 17 GB.
	 */
	private StorageListController.SizeListener storageListener = new StorageListController.SizeListener(0) {

		@Override
		public void onProgress(long totalSize, long vaSize, long emptySize) {			
			otherSizeView.setText(SizeFormatter.format(totalSize-vaSize-emptySize));
			kankanSizeView.setText(SizeFormatter.format(vaSize));
			freeSizeView.setText(SizeFormatter.format(emptySize));
		}

	};

	/**
	 * Maps the checked radio id to its fragment; ids other than the two tabs are ignored.
	 */
	private RadioGroup.OnCheckedChangeListener tabListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.local_tab_downloaded_video) {
				switchFragment(downloadGroupFragment);
			}
			if (checkedId == R.id.local_tab_my_video) {
				switchFragment(localVideoFragment);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_download;
	}

	@Override
	public void initViewProperty(View container) {
		storageContainer = (ViewGroup) container.findViewById(R.id.ll_storage_container);
		otherSizeView = (TextView) container.findViewById(R.id.tv_storage_other);
		kankanSizeView = (TextView) container.findViewById(R.id.tv_storage_kankan);
		freeSizeView = (TextView) container.findViewById(R.id.tv_storage_free);
		
		tabGroup = (RadioGroup) container.findViewById(R.id.local_tabGroup);
		downloadedTab = (RadioButton) container.findViewById(R.id.local_tab_downloaded_video);
		myVideoTab = (RadioButton) container.findViewById(R.id.local_tab_my_video);
		
        // Both child fragments are created once here and reused, so switching tabs replaces the
        // content with the same instances rather than new ones.
        downloadGroupFragment = (DownloadGroupFragment) Fragment.instantiate(getActivity(),
        		DownloadGroupFragment.class.getName());
        localVideoFragment = (LocalVideoFragment) Fragment.instantiate(getActivity(),
        		LocalVideoFragment.class.getName());
        switchFragment(downloadGroupFragment);

		((MainActivity) getActivity()).getTitleBar().setTitle2(getString(R.string.my_videos));

		tabGroup.setOnCheckedChangeListener(tabListener);	
		// If the tab was not already checked, this fires onCheckedChanged now that the listener is
		// attached, which replaces the content with the download fragment a second time.
		downloadedTab.setChecked(true);
	}

	private void switchFragment(Fragment fragment) {
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment is in fl_content at that moment, so only the selected
		// tab's fragment stays attached.
		transaction.replace(R.id.fl_content, fragment);
		transaction.commit();
	}

	@Override
	public void loadData() {
		// Created here rather than in initViewProperty; onStart and onStop dereference it.
		storageController = new StorageListController(storageContainer, 2);
		storageController.setSizeListener(storageListener);
		storageController.refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with stop in onStop, so the controller only runs while this fragment is started.
		storageController.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		storageController.stop();
	}
}
