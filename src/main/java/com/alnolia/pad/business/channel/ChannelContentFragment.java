/*
 * Shows one channel's movies as a paged grid. It requests pages through MovieListLoader and
 * appends each MovieListPo it receives over EventBus to one growing list that backs the adapter.
 * Reaching the end of the grid asks for more until the reported total page count is reached.
 * FragmentHandler turns numbered state messages into grid and empty-view changes, and loadMovies
 * posts state 3 itself when offline. EventBus registration spans onCreate to onDestroy.
 */
package com.alnolia.pad.business.channel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alnolia.pad.business.channel.category.CategoryHolder;
import com.alnolia.pad.business.channel.category.CategoryNames;
import com.alnolia.pad.business.channel.loader.MovieListLoader;
import com.alnolia.pad.business.channel.playback.PlaybackLauncher;
import com.alnolia.pad.business.channel.po.MovieListPo;
import com.alnolia.pad.business.channel.view.ChannelContentHView;
import com.alnolia.pad.business.channel.view.ChannelContentShortHView;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.framework.view.HolderAdapter;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.network.DeviceUtils;
import com.alnolia.pad.support.config.ChannelConstants;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.cyvolio.kankan.pad.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表，纵滚动 .
 * 
 */
public class ChannelContentFragment extends
        BaseFragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    CommonEmptyView emptyView;

    /** 频道内容列表 **/
    GridView gridView;
    
    /** 适配器 **/
    HolderAdapter adapter;
    
    /** 获取分类数据 **/
    CategoryHolder channelManager;
    
    /** 影片列表 **/
    List<MoviePo> movies;
    
    /** 频道类型 **/
    String channelKey;
    
    /** 当前页 **/
    int currentPage;
    
    /** 总页数 **/
    int totalPages;
    
    /** 是否滑到末尾 **/
    boolean isLastItemVisible;
    
    /** 数据是否已加载 **/
    boolean dataLoaded;
    
    /** 最后的position **/
    int lastVisiblePosition;

    /** emptyView 状态管理 **/
    FragmentHandler handler;

    /** 列表加载器 **/
    MovieListLoader loader;
    
    /** 请求参数 **/
    private int[] index;
    
    /**
     * Hands out the same filter array that is passed to the loader, not a copy.
     */
    public int[] getIndex() {
        return index;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Requires fragment arguments; if the "index" key is absent the loader receives null
        // filters.
        index = getArguments().getIntArray("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState,
                R.layout.channel_content);
    }

    @Override
    public void initViewProperty(View view) {
        gridView = (GridView) view.findViewById(R.id.channel_gridView);
        emptyView = (CommonEmptyView) view.findViewById(R.id.empty_view);
        movies = new ArrayList<MoviePo>();
        adapter = new HolderAdapter(getActivity());
        // The channel type is read once from the CategoryHolder singleton, and it picks both the
        // item view class and the column count below.
        channelKey = CategoryHolder.getInstance().getChannelType();
        int v_space = (int) getResources().getDimension(
                R.dimen.channel_fragment_filter_gridview_vertical_margin);
        int h_space = (int) getResources().getDimension(
                R.dimen.channel_fragment_filter_gridview_horizontal_margin);
        int h_sspace = (int) getResources().getDimension(
                R.dimen.channel_fragment_filter_gridview_horizontal_short_margin);
        
        // Special channels use the short item view with one column fewer: 6 or 5 columns against 7
        // or 6, depending on screen size.
        if (CategoryNames.isSpecialChannel(channelKey)) {
            if (DeviceUtils.isLargeScreen()) {
                gridView.setNumColumns(6);
            } else {
                gridView.setNumColumns(5);
            }
            gridView.setHorizontalSpacing(h_sspace);
            gridView.setVerticalSpacing(v_space);
            adapter.registerViewTypes(ChannelContentShortHView.class);
        } else {
            if (DeviceUtils.isLargeScreen()) {
                gridView.setNumColumns(7);
            } else {
                gridView.setNumColumns(6);
            }
            gridView.setHorizontalSpacing(h_space);
            gridView.setVerticalSpacing(v_space);
            adapter.registerViewTypes(ChannelContentHView.class);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);
        // Retry reloads using whatever currentPage currently holds.
        emptyView.setRefreshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                            loadMovies();
            }
        });
    }

    @Override
    public void loadData() {
        channelManager = CategoryHolder.getInstance();
        // The handler must exist before loadMovies runs, because its offline branch posts to it.
        handler = new FragmentHandler(this);
        loadMovies();
    }

    /**
     * Called by EventBus for every MovieListPo posted while this fragment is registered. It
     * updates the page counters from the response and enables end-of-list paging through
     * dataLoaded.
     */
    public void onEvent(MovieListPo po) {
        dataLoaded = true;
        currentPage = po.data.pageIndex;
        totalPages = po.data.totalPages;
        // Items are appended, never replaced, so a page that arrives twice shows up twice in the
        // grid.
        movies.addAll(po.data.items);
        adapter.setChannelType(channelKey);
        // The adapter receives the same list object again each time, then is told to redraw.
        adapter.setData(movies);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        MoviePo po = (MoviePo) adapter.getItemAt(position);
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast("网络无连接");
        } else if (ChannelConstants.ChannelTable.isSpecialChannel(po.type)) { // 直接播放
            PlaybackLauncher.getInstance().play(getActivity(), po);
        } else {
            DetailFragment.launch(getActivity(), po.id, po.type, po.title,
                    po.productId, channelKey, 0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing pages until the first response has set the page counters.
        if (dataLoaded) {
            int last = view.getLastVisiblePosition();
            // Fires only when the final item is visible and the last position changed since the
            // previous callback. For example, with 21 items, last visible 20 and previous 14, it
            // loads if page 2 of 3. At page 3 of 3 it pins currentPage and shows the all-loaded
            // toast.
            if (view.getCount() - 1 == last && lastVisiblePosition != last) {
                if (currentPage + 1 <= totalPages) {
                    loadMovies();
                } else {
                    currentPage = totalPages;
                    showToastById(R.string.channel_load_all);
                }
            }
            // Remembering the position stops repeated state changes at the same end position from
            // requesting again.
            lastVisiblePosition = last;
        }
    }

    private void loadMovies() {
        if (NetworkUtils.isNetworkAvailable()) {
            loader = new MovieListLoader(getActivity(), handler, this);
            loader.setFilterIndexes(index);
            // currentPage is passed as it is; onEvent later overwrites it with the pageIndex the
            // server returns.
            loader.setPageNo(currentPage);
            loader.executeAsync();
        } else {
            // 3: 断网
            handler.obtainMessage(3).sendToTarget();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: first visible 12 plus 6 visible equals 18 total, so the end of the list is on
        // screen.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isLastItemVisible = true;
        } else {
            isLastItemVisible = false;
        }
    }

    /**
     * The codes are 0 for grid shown, 1 for empty result, 2 for loading and 3 for offline. Code 2
     * leaves the grid's visibility as it was, so a spinner can show over existing items.
     */
    private void updateViewState(Message msg) {
        switch (msg.what) { // 显示列表
        case 0:
            gridView.setVisibility(View.VISIBLE);
            emptyView.hide();
            break;
        case 1:// 碰到空数据了 需要显示数据为空页面
            gridView.setVisibility(View.GONE);
            emptyView.show();
            emptyView.showNotice();
            emptyView.hideLoading();
            emptyView.showNotice();
            emptyView.setTopText(R.string.channel_empty);
            break;
        case 2: // 正在加载
            emptyView.show();
            emptyView.hideNotice();
             emptyView.showLoading();
            break;
        case 3: // 断网情况下
            gridView.setVisibility(View.GONE);
            emptyView.show();
            emptyView.showNotice();
            emptyView.hideLoading();
            emptyView.showNotice();
            emptyView.setTopText(R.string.net_error_top_empty_notice);
            emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        movies.clear();
        // The pending request is cancelled and the fragment is unregistered, so no further pages
        // are appended after destruction.
        cancelLoader();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Setting loader to null after cancelling makes a second call do nothing.
     */
    private void cancelLoader() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    /**
     * A weak reference keeps queued messages from holding the fragment alive; messages that arrive
     * after it is collected are dropped.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<ChannelContentFragment> fragmentRef;

        public FragmentHandler(ChannelContentFragment fragment) {
            fragmentRef = new WeakReference<ChannelContentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.updateViewState(msg);
            }
        }
    }

}
