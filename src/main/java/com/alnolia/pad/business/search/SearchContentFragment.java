/*
 * Shows the result area of the search screen. loadSearch asks SearchLoader for the keyword, and
 * the SearchEvent that follows either builds one radio tab and one SearchGridFragment page per
 * result group or, when there are no items, shows a no-data message and asks HotSearchLoader for
 * suggestions in a grid. currentIndex keeps the left radio tabs and the pager on the same page,
 * while the right-hand radio buttons set the sort order of the current page. The loading flag
 * blocks a second search until the event arrives, and a SearchChangeKeyEvent restarts the search
 * for a new keyword.
 */
package com.alnolia.pad.business.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnolia.pad.business.channel.playback.PlaybackLauncher;
import com.alnolia.pad.business.channel.view.ChannelContentHView;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.search.adapter.SearchPagerAdapter;
import com.alnolia.pad.business.search.event.HotSearchEvent;
import com.alnolia.pad.business.search.event.SearchChangeKeyEvent;
import com.alnolia.pad.business.search.event.SearchEvent;
import com.alnolia.pad.business.search.po.HotSearchPo;
import com.alnolia.pad.business.search.po.SearchGroupPo;
import com.alnolia.pad.business.search.view.DispatchTouchRelativeLayout;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.framework.event.EventBusHelper;
import com.alnolia.pad.framework.view.HolderAdapter;
import com.alnolia.pad.support.config.ChannelConstants;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.alnolia.logging.DebugLog;
import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表内容区
 */
public class SearchContentFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    DispatchTouchRelativeLayout rootLayout;

    RadioGroup leftRadioGroup;

    RadioGroup rightRadioGroup;

    RadioButton newRadio;

    RadioButton hotRadio;

    RadioButton goodRadio;

    CommonEmptyView emptyView;

    ViewPager pager;

    LinearLayout noDataView;

    TextView noDataText;

    GridView hotSearchGrid;

    private SearchPagerAdapter pagerAdapter;
    private HolderAdapter gridAdapter;
    /**
     * The hosting screen, which receives title updates after each search and decides whether a
     * touch should first close the input popup; it must be set before the views are set up.
     */
    private SearchFragment searchActivity;
    private ArrayList<Fragment> pages;

    private String keyword;
    /**
     * Starts at -1 and clearTabs resets it to -1; no code in this class assigns another value, so
     * every search sends -1.
     */
    private int tabId;
    private String sortOrder;
    /**
     * Index of the selected result page, which is also the id of its tab radio button because
     * addTab uses the group index as the id.
     */
    private int currentIndex;
    private boolean loading;

    private SearchLoader searchRequester;
    private HotSearchLoader hotSearchLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState,
                R.layout.search_content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void initViewProperty(View root) {
        rootLayout = (DispatchTouchRelativeLayout) root.findViewById(R.id.search_content_root);
        leftRadioGroup = (RadioGroup) root.findViewById(R.id.search_content_rdg_left);
        rightRadioGroup = (RadioGroup) root.findViewById(R.id.search_content_rdg_right);
        newRadio = (RadioButton) root.findViewById(R.id.search_content_rdo_new);
        hotRadio = (RadioButton) root.findViewById(R.id.search_content_rdo_hot);
        goodRadio = (RadioButton) root.findViewById(R.id.search_content_rdo_good);
        emptyView = (CommonEmptyView) root.findViewById(R.id.search_content_empty_view);
        pager = (ViewPager) root.findViewById(R.id.search_content_pager);
        noDataView = (LinearLayout) root.findViewById(R.id.search_content_nodata_view);
        noDataText = (TextView) root.findViewById(R.id.search_content_nodata_txt);
        hotSearchGrid = (GridView) root.findViewById(R.id.search_content_hotsearch_grd);

        // Touches on the content area are first offered to the host's handleBack, so a touch while
        // the suggestion popup is open closes it; that result is what the layout receives.
        rootLayout.setCallback(new DispatchTouchRelativeLayout.TouchInterceptor() {

            @Override
            public boolean intercept() {
                return searchActivity.handleBack();
            }
        });

        newRadio.setOnCheckedChangeListener(this);
        hotRadio.setOnCheckedChangeListener(this);
        goodRadio.setOnCheckedChangeListener(this);

        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        gridAdapter = new HolderAdapter(getActivity());
        hotSearchGrid.setAdapter(gridAdapter);
        hotSearchGrid.setOnItemClickListener(this);
        emptyView.setRefreshBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadSearch();
            }
        });
    }

    @Override
    public void loadData() {
        searchRequester = new SearchLoader(createBinder(null));
        hotSearchLoader = HotSearchLoader.getInstance();
        pages = new ArrayList<Fragment>();
        tabId = -1;
        sortOrder = "pub";
        currentIndex = 0;
        loading = false;
        loadSearch();
    }

    /**
     * The three sort buttons and the generated tab buttons all report here. The known sort ids
     * change the order on the current page only, and any other id is a tab whose id equals its
     * page index. Only the checked side of each change is acted on, since a radio group also
     * reports the button being unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            switch (button.getId()) {
                case R.id.search_content_rdo_new:
                    sortOrder = "pub";
                    // Skips the sort change when no groups have arrived yet, when pages is empty
                    // and currentIndex is 0.
                    if (currentIndex < pages.size())
                        ((SearchGridFragment) pages.get(currentIndex)).setSortOrder(sortOrder);
                    break;
                case R.id.search_content_rdo_hot:
                    sortOrder = "vv";
                    if (currentIndex < pages.size())
                        ((SearchGridFragment) pages.get(currentIndex)).setSortOrder(sortOrder);
                    break;
                case R.id.search_content_rdo_good:
                    sortOrder = "rating";
                    if (currentIndex < pages.size())
                        ((SearchGridFragment) pages.get(currentIndex)).setSortOrder(sortOrder);
                    break;
                default:
                    selectTab(button.getId(), true);
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // A swipe has already moved the pager, so selectTab only updates the tab.
        selectTab(arg0, false);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MoviePo po = (MoviePo) gridAdapter.getItemAt(position);
        // Special-channel items start playback directly; every other item opens the detail screen.
        if (ChannelConstants.ChannelTable.isSpecialChannel(po.type)) {
            PlaybackLauncher.getInstance().play(getActivity(), po);
        } else {
            DetailFragment.launch(getActivity(), po.id, po.type, po.title, po.productId, "", 0);
        }
    }

    /**
     * A null reply is shown as the error state, a reply with items fills the tabs, and one without
     * items shows the no-data text and fetches hot searches. The title is refreshed in every case,
     * with total 0 unless items came back, and loading is cleared so a new search may start.
     */
    public void onEvent(SearchEvent event) {
        int total = 0;
        if (event.data != null) {
            showContent();
            if (event.data.items != null && event.data.items.size() > 0) {
                total = event.data.totalItems;
                fillGroups(event.data.groups);
            } else {
                showNoData();
                hotSearchLoader.executeAsync();
            }
        } else {
            showEmptyState(EMPTY_STATE_ERROR);
        }
        searchActivity.updateTitle(keyword, total);
        loading = false;
    }

    /**
     * Empty keys are ignored; otherwise loading is forced to false so the new keyword is searched
     * even while an earlier search is still outstanding.
     */
    public void onEvent(SearchChangeKeyEvent event) {
        if (!TextUtils.isEmpty(event.key)) {
            showEmptyState(EMPTY_STATE_LOADING);
            keyword = event.key;
            loading = false;
            loadSearch();
        }
    }

    public void onEvent(HotSearchEvent event) {
        // The grid is filled only while it is shown, so an event arriving while it is hidden is
        // dropped; each accepted event replaces the whole grid's data.
        if (event.data != null && event.data.data != null && event.data.data.length > 0
                && hotSearchGrid.isShown()) {
            gridAdapter.registerViewTypes(ChannelContentHView.class);
            List<MoviePo> data = new ArrayList<MoviePo>();
            for (HotSearchPo po : event.data.data) {
                data.add(po.toMovie());
            }
            gridAdapter.setData(data);
            gridAdapter.notifyDataSetChanged();
        }
    }

    public void setKeyword(String keywords) {
        keyword = keywords;
    }

    public void setSearchActivity(SearchFragment activity) {
        this.searchActivity = activity;
    }

    /**
     * Does nothing while a search is outstanding; otherwise it clears the old tabs first, so with
     * no network the network error shows with no tabs.
     */
    private void loadSearch() {
        if (!loading) {
            clearTabs();
            if (!NetworkUtils.isNetworkAvailable()) {
                showEmptyState(EMPTY_STATE_NO_NETWORK);
            } else {
                loading = true;
                showEmptyState(EMPTY_STATE_LOADING);
                searchRequester.search(keyword, 1, tabId);
            }
        }
    }

    /**
     * Builds one tab and one page per group in order, so the tab id, page index and group index
     * coincide; for example, three groups give tabs 0, 1 and 2 with the left, middle and right
     * backgrounds. Each page gets the current keyword, its group type and the sort order before it
     * is attached, and the pager then returns to currentIndex, which clearTabs reset to 0.
     */
    private void fillGroups(List<SearchGroupPo> groups) {
        pages.clear();
        for (int i = 0; i < groups.size(); i++) {
            addTab(i, groups.get(i).getTitle(), groups.size());

            SearchGridFragment page = new SearchGridFragment();
            DebugLog.log("fillView : " + page.toString());
            page.setParams(keyword, groups.get(i).type, sortOrder);
            pages.add(page);
        }
        pagerAdapter.setFragments(pages);
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(currentIndex);
    }

    private void addTab(int id, String title, int count) {
        RadioButton radioTag = (RadioButton) LayoutInflater.from(getActivity()).inflate(
                R.layout.channel_filter_item, null);
        radioTag.setId(id);
        int width = getResources().getDimensionPixelSize(R.dimen.search_content_radio_left_width);
        int height = getResources()
                .getDimensionPixelSize(R.dimen.channel_fragment_filter_radio_btn_height);
        radioTag.setLayoutParams(new RadioGroup.LayoutParams(width, height));
        radioTag.setText(title);
        radioTag.setOnCheckedChangeListener(this);
        // A single group gets the single background; otherwise the first tab is checked with the
        // left background, the last gets the right one and the rest get the middle one.
        if (count == 1) {
            radioTag.setChecked(true);
            radioTag.setBackgroundResource(R.drawable.tabheader_single);
        } else if (id == 0) {
            radioTag.setChecked(true);
            radioTag.setBackgroundResource(R.drawable.tabheader_left_bg);
        } else if (id == count - 1) {
            radioTag.setBackgroundResource(R.drawable.tabheader_right_bg);
        } else {
            radioTag.setBackgroundResource(R.drawable.tabheader_middle_bg);
        }
        leftRadioGroup.addView(radioTag);
    }

    private void clearTabs() {
        leftRadioGroup.removeAllViews();
        currentIndex = 0;
        tabId = -1;
    }

    /**
     * Does nothing when already on that page. currentIndex is updated before the pager and radio
     * change, so the onPageSelected and onCheckedChanged callbacks they fire come back here with
     * the same id and stop at the equality check.
     */
    private void selectTab(int id, boolean selectPage) {
        if (currentIndex != id) {
            currentIndex = id;
            if (selectPage)
                pager.setCurrentItem(currentIndex);
            ((RadioButton) leftRadioGroup.findViewById(currentIndex)).setChecked(true);
        }
    }

    private void showContent() {
        emptyView.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
    }

    private static final int EMPTY_STATE_NO_NETWORK = 1;
    private static final int EMPTY_STATE_ERROR = 2;
    private static final int EMPTY_STATE_LOADING = 3;

    /**
     * Every state hides the no-data view and the pager and shows the empty view; the loading state
     * changes only the spinner and leaves the earlier texts and button as they were.
     */
    private void showEmptyState(int state) {
        switch (state) {
            case EMPTY_STATE_NO_NETWORK:
                emptyView.hideLoading();
                emptyView.showRefreshButton();
                emptyView.setTopText(R.string.net_error_top_empty_notice);
                emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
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
        noDataView.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Called right after showContent, so the pager stays visible next to this message, which has
     * the keyword formatted into it.
     */
    private void showNoData() {
        noDataText.setText(String.format(getActivity().getResources()
                .getText(R.string.search_content_txt_nodata).toString(), keyword));
        noDataView.setVisibility(View.VISIBLE);
    }
}
