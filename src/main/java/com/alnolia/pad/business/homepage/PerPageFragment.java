package com.alnolia.pad.business.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.pad.business.homepage.po.VideoPo;
import com.alnolia.pad.framework.BaseFragment;
import com.cyvolio.kankan.pad.R;

import java.util.List;

import butterknife.ButterKnife;

/**
 * Metro风格的单页Fragment
 */
public class PerPageFragment extends BaseFragment {
	List<VideoPo> videos;
	int itemsPerPage;
	MetroContainer container;
	PerPageMetroAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.createView(inflater, container, savedInstanceState,
				R.layout.per_page_fragment_layout);
	}

	/**
	 * Before loadData the adapter is null, so the data is only stored and applied later; after
	 * that, each call rebuilds the container at once.
	 */
	public void setVideos(List<VideoPo> videos, int itemsPerPage) {
		this.videos = videos;
		this.itemsPerPage = itemsPerPage;
		if (adapter != null && videos != null) {
			adapter.setData(videos, itemsPerPage);
			container.setAdapter(adapter);
		}
	}

	@Override
	public void initViewProperty(View rootView) {
		ButterKnife.inject(this, rootView);
	}

	@Override
	public void loadData() {
		if (adapter == null) {
			// getActivity() supplies the context for the item views; it must be a MainActivity for the click
			// handling in HomePageItemView.
			adapter = new PerPageMetroAdapter(getActivity());
		}
		// videos may still be null here if setVideos was never called. In that case getCount fails
		// on videos.size() when itemsPerPage is -1, and getView fails when it is not.
		adapter.setData(videos, itemsPerPage);
		container.setAdapter(adapter);
	}
}
