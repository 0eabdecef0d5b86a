/*
 * Shows the home page as a sticky-header list topped by a swiping poster carousel. loadData and
 * the refresh button ask HomePageLoader for a refresh, and the BaseRspPo<HomePagePo> that arrives
 * through the event bus is handled in onEvent. On failure onEvent shows the empty view's notice;
 * on success it builds the carousel once and a fresh list adapter every time. A static host
 * activity lets item views open a video through openVideo without holding an activity of their
 * own. The carousel's auto scroll starts on resume and after each load, and stops on pause and
 * stop.
 */
package com.alnolia.pad.business.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.pad.business.channel.playback.PlaybackLauncher;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.homepage.po.HomePagePo;
import com.alnolia.pad.business.homepage.po.VideoPo;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.commonpo.BaseRspPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.framework.event.EventBusHelper;
import com.alnolia.pad.support.config.ChannelConstants.ChannelTable;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.network.ToastUtil;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.alnolia.pad.support.widget.stickylistheaders.StickyListHeadersListView;
import com.cyvolio.kankan.pad.R;

/**
 * 首页
 */
public class HomePageFragment extends BaseFragment {

    /**
     * A static copy of the last created host activity, used by the static openVideo. It is cleared
     * when that activity finishes.
     */
    private static Activity hostActivity;

    StickyListHeadersListView listView;
    CommonEmptyView emptyView;

    private HomepageListHeaderMarquee headerMarquee;
    /**
     * List position to restore on the next load, read from the saved state key KEY_LIST_POSITION;
     * it stays 0 when there is no saved state.
     */
    private int listPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt("KEY_LIST_POSITION");
        }
        // Each newly created fragment overwrites the static host, so openVideo uses the most
        // recently created activity.
        this.hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_homepage_list);
    }

    @Override
    public void initViewProperty(View rootView) {
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.homepage_list);
        emptyView = (CommonEmptyView) rootView.findViewById(R.id.homepager_empty_view);
        // The loading state shows until the first event arrives.
        emptyView.showLoading(); // show loading
        emptyView.setRefreshBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry asks the loader again and shows the MainActivity loading view.
                HomePageLoader.getInstance().refreshHomePage();
                ((MainActivity) getActivity()).getLoadingView().showLoading(); // show loading
            }
        });
    }

    @Override
    public void loadData() {
        HomePageLoader.getInstance().refreshHomePage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // The static host is cleared only when it is this activity and the activity is finishing;
        // a destroy that is not a finish leaves it in place.
        if (hostActivity == getActivity() && getActivity().isFinishing()) {
            hostActivity = null;
        }
    }

    public void onEvent(BaseRspPo<HomePagePo> po) {

        // A failed load, or one that arrives while the fragment is detached, shows the empty
        // view's notice instead of the list.
        if (getActivity() == null || po.loadFailed) {
            emptyView.showNotice();
            return;
        }

        emptyView.setVisibility(View.GONE);

        listView.setVisibility(View.VISIBLE);
        // The carousel is built from the first page's movies only on the first successful load;
        // later loads restart it but keep its original videos.
        if (headerMarquee == null) {
            HomepageListHeaderMarqueeAdapter headerMarqueeAdapter = new HomepageListHeaderMarqueeAdapter(getActivity());
            headerMarqueeAdapter.setVideos(po.data.pages[0].movies);
            headerMarquee = new HomepageListHeaderMarquee(getActivity());
            headerMarquee.setAdapter(headerMarqueeAdapter);
            listView.addHeaderView(headerMarquee);
        }
        headerMarquee.startAutoScroll();

        // Every load gets a new adapter holding all the pages, and the list then jumps back to
        // listPosition.
        HomePageListAdapter adapter = new HomePageListAdapter(getActivity());
        adapter.setPages(po.data.pages);
        listView.setAdapter(adapter);

        listView.setSelection(listPosition);
        // headers scroll with the list
        listView.setAreHeadersSticky(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // headerMarquee is null until the first load, so these lifecycle hooks do nothing before
        // then.
        if (headerMarquee != null) {
            headerMarquee.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headerMarquee != null) {
            headerMarquee.stopAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (headerMarquee != null) {
            headerMarquee.stopAutoScroll();
        }
    }

    /**
     * 打开视频播放详情        
     */
    public static void openVideo(VideoPo video) {
        // Returns without action if no host activity is stored.
        if (hostActivity == null) {
            return;
        }
        // 当前无网络
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            ToastUtil.show(hostActivity, "网络无连接");
            return;
        }

        final MoviePo movie = video.getMoviPoInfo();
        // Special channel types go straight to playback; all others open the detail page. With
        // payType "1", the movie's productId is passed with the label "vip". With any other
        // payType, such as "0", the product id is 0 and the payType string itself is passed as the
        // label.
        if (ChannelTable.isSpecialChannel(video.type)) {
            // 如果是特殊的，直接进入播放页面
            PlaybackLauncher.getInstance().play(hostActivity, movie);
        } else {
            boolean isVipVideo = video.payType.equals("1");
            DetailFragment.launch(hostActivity, Integer.valueOf(movie.id), movie.type, movie.title, isVipVideo ? movie.productId : 0,
                    isVipVideo ? "vip" : video.payType, 0);
        }

    }
}
