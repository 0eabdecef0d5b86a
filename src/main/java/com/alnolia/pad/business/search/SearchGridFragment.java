/*
 * Shows one page of search results for a keyword, group type and sort order, and acts as the
 * listener of its own HTTP request. A request is sent only once the page has its parameters, the
 * request object exists and the page has been made visible. onStart copies the current keyword,
 * page, type and sort into the request, and onResponse parses the reply and either replaces or
 * extends the grid. Scrolling to the last item fetches the next page until totalPages is reached,
 * and setSortOrder restarts from page 1, deferring the reload while a request is in flight.
 */
package com.alnolia.pad.business.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alnolia.pad.business.channel.playback.PlaybackLauncher;
import com.alnolia.pad.business.channel.view.ChannelContentHView;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.search.po.SearchResponsePo;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.framework.view.HolderAdapter;
import com.alnolia.pad.support.config.ChannelConstants;
import com.alnolia.pad.support.network.DeviceUtils;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.alnolia.logging.DebugLog;
import com.cyvolio.kankan.pad.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表 Gridview
 */
public class SearchGridFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, HttpRequest.RequestListener {

    GridView gridView;

    CommonEmptyView emptyView;

    LinearLayout moreView;

    private HolderAdapter movieAdapter;
    private List<MoviePo> movies;
    private int currentPage;
    private int totalPages;
    private int lastPosition;
    /**
     * True while a following page is being fetched, so appendMovies adds to the list instead of
     * replacing it; only setSortOrder sets it back to false.
     */
    private boolean loadingMore;
    /**
     * Set in onStart and cleared at the start of onResponse; while it is true, requestData and
     * scroll paging start nothing.
     */
    private boolean requesting = false;
    private boolean visibleLoaded = false;
    /**
     * Set by setParams, which the content fragment calls before the page is attached; loadData
     * then keeps the given sort and page instead of its defaults, and requestData will not run
     * without it.
     */
    private boolean hasParams = false;
    /**
     * Marks that the sort changed during a request, so that reply is discarded and the request
     * repeated with the new order.
     */
    private boolean reloadPending = false;

    private String keyword;
    private int type;
    private String sortOrder;
    private HttpRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState,
                R.layout.search_content_grid);
    }

    /* fragment的懒加载，由于fragment一直加载在viewpager左右两边，即使已经不是当前页一直都是已加载状态。
       利用setUserVisiableHint设置是否加载数据，结合visible变量实现只有当前页才会请求网络 */
    private boolean visible = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The first visible hint sets visible and tries a request; if loadData has not yet created
        // the request, that attempt does nothing and the call from loadData sends it. Later hints
        // only log.
        if (isVisibleToUser) {
            DebugLog.log(this.toString() + " setUserVisibleHint true");
            if (!visibleLoaded) {
                visibleLoaded = true;
                visible = true;
                requestData();
            }
        } else {
            DebugLog.log(this.toString() + " setUserVisibleHint false");
        }
    }

    @Override
    public void initViewProperty(View root) {
        gridView = (GridView) root.findViewById(R.id.search_content_grd);
        emptyView = (CommonEmptyView) root.findViewById(R.id.search_content_grid_empty_view);
        moreView = (LinearLayout) root.findViewById(R.id.search_content_more_view);
        movieAdapter = new HolderAdapter(getActivity());
        gridView.setAdapter(movieAdapter);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);
        // 大屏7列，其他6列
        int columns = DeviceUtils.isLargeScreen() ? 7 : 6;
        gridView.setNumColumns(columns);

        emptyView.setRefreshBtnOnClickListener(mRefreshClick);
    }

    @Override
    public void loadData() {
        movies = new ArrayList<MoviePo>();
        if (!hasParams) {
            sortOrder = "pub";
            currentPage = 1;
            totalPages = 1;
        }
        // The binder gets this fragment as its RequestListener, so onStart and onResponse below
        // follow each request it runs.
        request = createBinder(this);
        requestData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            int visiblePosition = view.getLastVisiblePosition();
            // Paging starts only when the grid rests with its last item visible and that position
            // has changed since the previous idle. For example, with 42 items, coming to rest at
            // position 41 after 35 fetches the following page once, and resting there again does
            // not.
            if (visiblePosition == view.getCount() - 1 && lastPosition != visiblePosition) {
                if (requesting) {
                    return;
                }
                // On the last page the toast appears once, because lastPosition is updated and the
                // same bottom position does not pass the check again.
                if (currentPage >= totalPages) {
                    showToast("没有更多内容");
                    lastPosition = visiblePosition;
                    return;
                }
                if(!NetworkUtils.isNetworkAvailable()){
                    showToast("网络未连接");
                    return;
                }
                moreView.setVisibility(View.VISIBLE);
                currentPage += 1;
                loadingMore = true;
                requestData();
            }
            lastPosition = visiblePosition;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MoviePo po = (MoviePo) movieAdapter.getItemAt(position);
        if (ChannelConstants.ChannelTable.isSpecialChannel(po.type)) {
            PlaybackLauncher.getInstance().play(getActivity(), po);
        } else {
            DetailFragment.launch(getActivity(), po.id, po.type, po.title, po.productId, "", 0);
        }
    }

    public void setParams(String key, int tabType, String sort) {
        keyword = key;
        type = tabType;
        sortOrder = sort;
        currentPage = 1;
        hasParams = true;
    }

    /**
     * Restarts at page 1 with an empty list. If a request is in flight, requestData is blocked by
     * requesting, so reloadPending makes onResponse discard that reply and request again with the
     * new order.
     */
    public void setSortOrder(String sort) {
        sortOrder = sort;
        currentPage = 1;
        loadingMore = false;
        if (movies != null) {
            movies.clear();
        }
        reloadPending = requesting;
        requestData();
    }

    private View.OnClickListener mRefreshClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestData();
        }
    };

    private void requestData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showEmptyState(EMPTY_STATE_NO_NETWORK);
        } else if (!requesting && hasParams && visible && request != null) {
            showEmptyState(EMPTY_STATE_LOADING);
            request.executeAsync();
        }
    }

    private void appendMovies(List<MoviePo> data) {
        if (!loadingMore) {
            movies.clear();
        }
        movies.addAll(data);
        movieAdapter.registerViewTypes(ChannelContentHView.class);
        movieAdapter.setData(movies);
        movieAdapter.notifyDataSetChanged();
    }

    private void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

    private static final int EMPTY_STATE_NO_NETWORK = 1;
    private static final int EMPTY_STATE_NO_CONTENT = 2;
    private static final int EMPTY_STATE_ERROR = 3;
    private static final int EMPTY_STATE_LOADING = 4;

    private void showEmptyState(int state) {
        switch (state) {
            case EMPTY_STATE_NO_NETWORK:
                emptyView.hideLoading();
                emptyView.showRefreshButton();
                emptyView.setTopText(R.string.net_error_top_empty_notice);
                emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
                break;
            case EMPTY_STATE_NO_CONTENT:
                emptyView.hideLoading();
                emptyView.hideRefreshButton();
                emptyView.setTopText(R.string.search_content_emptyview_msg_nodata);
                emptyView.setBottomText("");
                break;
            case EMPTY_STATE_ERROR:
                emptyView.hideLoading();
                emptyView.showRefreshButton();
                emptyView.setTopText(R.string.search_content_emptyview_msg_error_top);
                emptyView.setBottomText(R.string.search_content_emptyview_msg_error_bottom);
                break;
            case EMPTY_STATE_LOADING:
                emptyView.showLoading();
                break;
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart(HttpRequest httpRequest) {
        DebugLog.log("onPreExecute: " + this.toString());
        requesting = true;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run. The fields are read at this moment, so changes made before the request starts
            // are sent.
            request.addParam("keyword", URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        request.addParam("page", "" + currentPage);
        // A negative type sends no t parameter.
        if (type >= 0) {
            request.addParam("t", "" + type);
        }
        request.addParam("sort", sortOrder);
        request.setUrl("http://search.pad.example/search4phone.php");
    }

    @Override
    public void onResponse(int status, String response, HttpRequest httpRequest) {
        requesting = false;
        moreView.setVisibility(View.GONE);
        // Checked before parsing, so a reply to the old sort order never reaches the grid.
        if (reloadPending) {
            reloadPending = false;
            requestData();
            return;
        }
        if (!TextUtils.isEmpty(response)) {
            SearchResponsePo responsePo = request.parseJson(SearchResponsePo.class);
            if (responsePo != null) {
                hideEmpty();
                // totalPages is updated only from replies with items; a reply that parses but has
                // no items shows the no-content state.
                if (responsePo.data.items != null && responsePo.data.items.size() > 0) {
                    totalPages = responsePo.data.totalPages;
                    appendMovies(responsePo.data.items);
                } else {
                    showEmptyState(EMPTY_STATE_NO_CONTENT);
                }
            } else {
                showEmptyState(EMPTY_STATE_ERROR);
            }
        } else {
            showEmptyState(EMPTY_STATE_ERROR);
        }
    }
}
