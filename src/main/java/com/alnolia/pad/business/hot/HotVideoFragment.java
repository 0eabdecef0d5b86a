/*
 * Fetches a list of hot videos from the link passed in the fragment's arguments, shows it in a
 * list, and plays the selected item in a HotPlayerView. After loadVideos parses the response,
 * showVideoList appends the items and selects the first one. selectVideo checks exactly one item,
 * scrolls to it and calls playVideo, which asks MovieDetailLoader for the detail and plays its
 * first flv URL. Player callbacks go through playNext, so playback runs down the list. The empty
 * view shows the loading, error and empty states, and its refresh button runs loadVideos again.
 */
package com.alnolia.pad.business.hot;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnolia.pad.business.hot.po.HotTabPo;
import com.alnolia.pad.business.hot.po.HotVideoListPo;
import com.alnolia.pad.business.hot.po.HotVideoPo;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.framework.view.HolderAdapter;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.List;

public class HotVideoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	HotPlayerView playerView;
	ListView videoList;
	CommonEmptyView emptyView;
	/**
	 * The adapter renders this same list, so any change to items or their checked flags needs
	 * adapter.notifyDataSetChanged() before it shows.
	 */
	List<HotVideoPo> videos = new ArrayList<HotVideoPo>();
	HolderAdapter adapter;
	/**
	 * -1 means no item is selected; playNext resets to this after the last video.
	 */
	int selectedIndex = -1;
	String link;

	/**
	 * The tab's link goes through the argument bundle so onCreate can read it back, including when
	 * the system re-creates the fragment.
	 */
	public static HotVideoFragment newInstance(Context context,
			HotTabPo tab) {

		Bundle args = new Bundle();
		args.putString("link", tab.link);
		return (HotVideoFragment) instantiate(context,
				HotVideoFragment.class.getName(), args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		link = getArguments().getString("link");
	}

	@Override
	protected int getLayoutId() {

		return R.layout.fragment_hot_video;
	}

	@Override
	public void initViewProperty(View parentView) {

		playerView = (HotPlayerView) parentView
				.findViewById(R.id.hot_player_view);
		videoList = (ListView) parentView.findViewById(R.id.hot_video_list);
		emptyView = (CommonEmptyView) parentView.findViewById(R.id.empty_view);

		playerView.setPlayCallback(new HotPlayerView.PlayCallback() {
			
			@Override
			public void onSurfaceCreated() {}
			
			@Override
			public void onNoSource() {
				playNext();
			}
			
			@Override
			public void onCompletion() {
				playNext();				
			}
			
			@Override
			public boolean isLastVideo() {

				// With 5 videos, index 4 gives 4 >= 4, which is true. With an empty list, the
				// reset index -1 gives -1 >= -1, which is also true.
				return (selectedIndex >= videos.size() - 1);
			}
			
			@Override
			public void onNext() {
				playNext();
			}

		});

		videoList.setOnItemClickListener(this);

		adapter = new HolderAdapter(getActivity(), videos, HotVideoHView.class);
		videoList.setAdapter(adapter);

		emptyView.setRefreshBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadVideos();
			}
		});
	}

	@Override
	public void loadData() {

		loadVideos();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		selectVideo(position);
	}

	/**
	 * index must be within videos, since videos.get(index) is read at the end without a bounds
	 * check.
	 */
	private void selectVideo(int index) {

		selectedIndex = index;

		for (int i = 0; i < videos.size(); i++) {

			if (i == index) {
				videos.get(i).setChecked(true);
			} else {
				videos.get(i).setChecked(false);
			}
		}

		adapter.notifyDataSetChanged();
		videoList.smoothScrollToPositionFromTop(index, 0);

		playVideo(videos.get(index));
	}

	// Moves on to the next video; after the last one the player stops and the selection is cleared.
	private void playNext() {

		// The old index is compared and then incremented. With 3 videos, 1 < 2 is true and item 2
		// is selected. With index 2, 2 < 2 is false and the reset branch runs.
		if (selectedIndex++ < videos.size() - 1) {
			selectVideo(selectedIndex);
		} else {
			selectedIndex = -1;
			// Clearing selectedPo lets playVideo start again if the same video is later selected,
			// instead of returning early on the identity check.
			selectedPo = null;
			playerView.stop();
			for(int i=0;i<videos.size();i++){
				videos.get(i).setChecked(false);
			}			
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		playerView.resume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		playerView.pause();
	}
	
	private HotVideoPo selectedPo;

	private void playVideo(final HotVideoPo video) {

		// This identity check skips a new detail request when the item already selected is clicked
		// or selected again.
		if (selectedPo == video)
			return;

		selectedPo = video;

		// videoid must be a decimal integer string. Otherwise Integer.valueOf throws before any
		// request is made.
		MovieDetailLoader.getInstance().loadDetail(
				Integer.valueOf(video.videoid), new MovieDetailLoader.DetailCallback() {

					@Override
					public void onLoaded(MoviePo movie) {

						emptyView.hide();
						// Only the first flv URL is used. If any link in this chain is missing or
						// empty, nothing is played and no error is shown.
						if (movie != null && movie.flvs != null && movie.flvs.urls != null
								&& movie.flvs.urls.length > 0) {
							String link = movie.flvs.urls[0].url_play;
							if (!TextUtils.isEmpty(link)) {
								playerView.play(movie.title, video.img, link);
							}
						}
					}

					@Override
					public void onFailed() {

						emptyView.hide();
						// Clearing selectedPo lets a click on the same item load its detail again.
						if (selectedPo == video) {
							selectedPo = null;
						}
					}
				});
	}

	private void showVideoList(HotVideoListPo po) {

		if (po != null && po.video_list != null && po.video_list.size() > 0) {
			// Items are appended to whatever the list already holds, so a refresh adds the new
			// items after any earlier ones.
			videos.addAll(po.video_list);
			selectVideo(0);
		}
	}

	private void loadVideos() {

		// With no link or no network, the error notice is shown and no request is made.
		if (TextUtils.isEmpty(link) || !NetworkUtils.isNetworkAvailable()) {
			showNetworkError();
			return;
		}

		new HttpRequest(new HttpRequest.RequestListener() {

			@Override
			public void onStart(HttpRequest request) {

				showContent();
				request.setUrl(link);
			}

			@Override
			public void onResponse(int statusCode, String bodyAsString,
					HttpRequest request) {

				emptyView.hide();

				if (!request.isCancelled()) {
					HotVideoListPo po = request
							.parseJson(HotVideoListPo.class);
					showVideoList(po);
					// Only a null parse result shows the empty notice. A parsed object with a null
					// or empty video_list leaves the empty view hidden and the list unchanged.
					if (po == null) {
						showEmptyState();
					}
				}
			}
		}).executeAsync();
	}

	private void showEmptyState() {

		emptyView.show();
		emptyView.hideLoading();
		emptyView.showNotice();
		emptyView.showNotice();
		emptyView.setTopText(R.string.channel_empty);
	}

	private void showNetworkError() {

		emptyView.show();
		emptyView.hideLoading();
		emptyView.showNotice();
		emptyView.showNotice();
		emptyView.setTopText(R.string.net_error_top_empty_notice);
		emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
	}

	/**
	 * Shows the spinner over the content area while the request runs. onResponse hides it again.
	 */
	private void showContent() {

		emptyView.show();
		emptyView.showLoading();
		emptyView.hideNotice();
	}
}
