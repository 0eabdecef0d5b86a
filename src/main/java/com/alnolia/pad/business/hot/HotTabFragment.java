/*
 * Shows the hot video section: it fetches a tab list as JSON, draws one radio button per tab, and
 * shows the selected tab's HotVideoFragment in the container. A CommonEmptyView covers loading,
 * network errors and empty results, and its refresh button fetches again. Each radio button's id
 * is its index in tabs, which is how a checked change is mapped back to a tab.
 */
package com.alnolia.pad.business.hot;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.hot.po.HotTabListPo;
import com.alnolia.pad.business.hot.po.HotTabPo;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.List;

public class HotTabFragment extends BaseFragment {

	RadioGroup tabGroup;
	FrameLayout container;
	CommonEmptyView emptyView;
	List<HotTabPo> tabs = new ArrayList<HotTabPo>();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_hot_tab;
	}

	@Override
	public void initViewProperty(View container) {
		tabGroup = (RadioGroup) container.findViewById(R.id.hot_tab_group);
		this.container = (FrameLayout) container.findViewById(R.id.container);
		emptyView = (CommonEmptyView) container.findViewById(R.id.empty_view);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the index that renderTabs set as the button's id, so it selects the
				// matching HotTabPo.
				openTab(tabs.get(checkedId));
			}
		});
		emptyView.setRefreshBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadTabConfig();
			}
		});
	}

	@Override
	public void loadData() {
		((MainActivity) getActivity()).getTitleBar().setTitle2("热点");
		loadTabConfig();
	}

	private void openTab(final HotTabPo tabPo) {
		// A new fragment is built on every switch, so going back to a tab does not keep that tab's
		// earlier state.
		HotVideoFragment fragment = HotVideoFragment.newInstance(
				getActivity(), tabPo);
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Replaces the container content with a new fragment on every tab change, through this
		// fragment's child manager.
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}

	private void renderTabs(HotTabListPo tabListPo) {
		if ((getActivity() != null || isAdded()) && tabListPo != null
				&& tabListPo.tab_config != null
				&& tabListPo.tab_config.size() > 0) {
			// The tab list is appended to, and each button's id is its position in it.
			tabs.addAll(tabListPo.tab_config);
			for (int i = 0; i < tabs.size(); i++) {
				HotTabPo tab = tabs.get(i);
				RadioButton rbTab = (RadioButton) LayoutInflater.from(
						getActivity()).inflate(R.layout.hot_tab_item, null);
				rbTab.setId(i);
				rbTab.setLayoutParams(new RadioGroup.LayoutParams(getResources()
						.getDimensionPixelSize(R.dimen.hot_tab_width),
						getResources().getDimensionPixelSize(
								R.dimen.hot_tab_height)));
				rbTab.setText(tab.title);
				if (i == 0) {
					// The first button is checked before it is added. On addView, RadioGroup
					// records it as checked and notifies the listener, which opens the first tab.
					rbTab.setChecked(true);
				} else {
					rbTab.setChecked(false);
				}
				tabGroup.addView(rbTab);
			}
		}
	}

	private void loadTabConfig() {
		// Without a network, the request is never sent and the retry screen shows at once.
		if (NetworkUtils.isNetworkAvailable()) {
			HttpRequest request = new HttpRequest(new HttpRequest.RequestListener() {

				@Override
				public void onStart(HttpRequest httpRequest) {
					showLoading();
					httpRequest
							.setUrl("http://pad.hotvideo.example/android/hot_video_tab_config.json");
				}

				@Override
				public void onResponse(int statusCode, String error,
						HttpRequest httpRequest) {
					// The empty view is hidden before parsing. If the JSON parses but has no tabs,
					// renderTabs draws nothing and the area stays blank rather than showing the
					// empty notice.
					emptyView.hide();
					// A cancelled request's response is dropped without changing the tabs.
					if (!httpRequest.isCancelled()) {
						HotTabListPo tabListPo = httpRequest
								.parseJson(HotTabListPo.class);
						if (tabListPo != null) {
							renderTabs(tabListPo);
						} else {
							showEmptyChannel();
						}
					}
				}
			});
			request.executeAsync();
		} else {
			showNetworkError();
		}
	}

	/**
	 * Same layout as the network error screen, but with only the top text set.
	 */
	private void showEmptyChannel() {
		emptyView.show();
		emptyView.hideLoading();
		emptyView.showRefreshButton();
		emptyView.showNotice();
		emptyView.setTopText(R.string.channel_empty);
	}

	private void showNetworkError() {
		emptyView.show();
		emptyView.hideLoading();
		emptyView.showRefreshButton();
		emptyView.showNotice();
		emptyView.setTopText(R.string.net_error_top_empty_notice);
		emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
	}

	private void showLoading() {
		emptyView.show();
		emptyView.showLoading();
		emptyView.hideRefreshButton();
	}

}
