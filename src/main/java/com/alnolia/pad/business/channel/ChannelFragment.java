/*
 * Shows one channel as a ViewPager of ChannelContentFragment pages, with sort tabs (new/hot/good),
 * an optional row of genre radio buttons and a filter popup. show() packs the channel into
 * fragment arguments, and loadData() reads them and starts a CategoryLoader, or posts a
 * network-error message when offline. When a CategoryPo is posted on the default EventBus, onEvent
 * picks out the "genre" filter, builds the genre row and sort tabs, and attaches the pager
 * adapter. The shared state is the CategoryPo held by the CategoryHolder singleton: the tab, genre
 * and popup listeners change its filters' current indexes. The adapter reads those indexes when it
 * builds each page, so listeners re-set the adapter to rebuild pages with the new values.
 */
package com.alnolia.pad.business.channel;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnolia.pad.business.channel.category.CategoryHolder;
import com.alnolia.pad.business.channel.loader.CategoryLoader;
import com.alnolia.pad.business.channel.po.CategoryPo;
import com.alnolia.pad.business.channel.po.FilterPo;
import com.alnolia.pad.business.channel.view.ChannelFilterPopup;
import com.alnolia.pad.business.homepage.HomePageFragment;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.homepage.po.ChannelsPo;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.cyvolio.kankan.pad.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the popup's SelectionListener so choices made in ChannelFilterPopup come back through
 * onSelectionChanged.
 */
public class ChannelFragment extends BaseFragment implements ChannelFilterPopup.SelectionListener {

    /**
     * Created in loadData before loadChannels runs, because both the offline branch and the loader
     * post to it.
     */
    MessageHandler handler;
    CategoryLoader channelLoader;
    /**
     * Maps a pager position to the content fragment that getItem last built for it; entries are
     * overwritten on rebuild, never removed, and buildFilterPopup reads the entry for the current
     * page.
     */
    private SparseArray<ChannelContentFragment> pageFragments;

    RadioGroup filterGroup;
    HorizontalScrollView scrollView;
    RadioGroup filterGroup2;
    HorizontalScrollView scrollView2;
    CommonEmptyView emptyView;
    RadioButton newButton;
    RadioButton hotButton;
    RadioButton goodButton;
    RadioButton classificationButton;
    RadioButton classificationButton2;

    ChannelFilterPopup filterPopup;
    ViewPager pager;
    ChannelPagerAdapter pagerAdapter;

    /**
     * Filled from the fragment arguments in loadData; channelUrl stays null for default channels,
     * which is what isUrlEmpty tests.
     */
    String channelType;
    String channelTitle;
    String channelUrl;

    /**
     * The filter named "genre" from the latest CategoryPo; its value count sets the page count,
     * and while it is null the adapter reports zero pages.
     */
    private FilterPo genreFilter;

    public static void show(MainActivity context, ChannelsPo.ChannelItemPo channelItem) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();

        String channelType = channelItem.getChannelType();
        String url = channelItem.url;
        // A channel with no type whose URL contains this fixed media-list address is treated as
        // the "vip" channel.
        if(channelType == null && url.contains("http://media.example/mobile/getMovieInfoList?respType=json&amp;s=250x350")) {
            channelType = "vip";
        }

        args.putString("channel_type", channelType);
        args.putString("channel_title", channelItem.title);
        // Default channels leave "channel_url" unset, so isUrlEmpty() is true and they get one
        // page per genre plus the genre button row.
        if(!channelItem.isDefaultChannel()) {
            args.putString("channel_url", channelItem.url);
        }
        fragment.setArguments(args);
        context.showFragment(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so CategoryPo events reach this instance
        // for its whole lifetime, across view recreation.
        EventBus.getDefault().register(this);

        pageFragments = new SparseArray<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState, R.layout.channel);
    }

    @Override
    public void initViewProperty(final View rootView) {
        filterGroup = (RadioGroup)rootView.findViewById(R.id.channel_filter_param_ll);
        filterGroup2 = (RadioGroup)rootView.findViewById(R.id.channel_filter_param_ll2);
        newButton = (RadioButton)rootView.findViewById(R.id.channel_new);
        hotButton = (RadioButton)rootView.findViewById(R.id.channel_hot);
        goodButton = (RadioButton)rootView.findViewById(R.id.channel_good);
        classificationButton = (RadioButton)rootView.findViewById(R.id.classification);
        classificationButton2 = (RadioButton)rootView.findViewById(R.id.classification2);
        scrollView = (HorizontalScrollView)rootView.findViewById(R.id.horizontalScrollView);
        scrollView2 = (HorizontalScrollView)rootView.findViewById(R.id.horizontalScrollView2);
        emptyView = (CommonEmptyView)rootView.findViewById(R.id.empty_view);
        pager = (ViewPager)rootView.findViewById(R.id.pager);

        // The "new" sort tab starts checked before any category has loaded.
        newButton.setChecked(true);

        // The empty view's button leaves the channel and returns to the home tab and home page.
        emptyView.setRefreshBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).getNavigationView().selectHomeTab();
                ((MainActivity)getActivity()).showFragment(new HomePageFragment());
            }
        });

        // Uses the child fragment manager so the page fragments are nested in this fragment; the
        // adapter is only attached to the pager once a category arrives.
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());

        pager.setOnPageChangeListener(pageChangeListener);
        newButton.setOnClickListener(tabClickListener);
        goodButton.setOnClickListener(tabClickListener);
        hotButton.setOnClickListener(tabClickListener);
        classificationButton.setOnClickListener(classificationClickListener);
        classificationButton2.setOnClickListener(classificationClickListener);
    }

    @Override
    public void loadData() {
        Bundle arguments = getArguments();
        channelType = arguments.getString("channel_type");
        channelTitle = arguments.getString("channel_title");
        channelUrl = arguments.getString("channel_url");
        // Publishes the channel type in the CategoryHolder singleton, where other code can read
        // it.
        CategoryHolder.getInstance().setChannelType(channelType);
        CategoryHolder.getInstance().setChannelTitle(channelUrl);

        handler = new MessageHandler(this);

        setPageTitle(channelTitle);
        loadChannels();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).getTitleBar().setTitle2(channelTitle);
    }

    private void loadChannels() {
        // Offline, the error message is handled asynchronously on the handler and shows the
        // network-error notice instead of loading.
        if (NetworkUtils.isNetworkAvailable()) {
            startLoader();
        } else {
            handler.obtainMessage(MessageHandler.MSG_NETERROR_TYPE).sendToTarget();
        }
    }

    private void startLoader() {
        // The loader reports through the handler; handleChannelMessage treats what 0 as loading
        // and what 1 as failure.
        channelLoader = new CategoryLoader(getActivity(), handler, channelType);
        channelLoader.executeAsync();
    }

    private boolean isUrlEmpty() {
        return TextUtils.isEmpty(channelUrl);
    }

    /**
     * Picks the filter named "genre"; if several match, the last one wins, and if none matches,
     * genreFilter keeps any earlier value.
     */
    public void onEvent(CategoryPo event) {
        // category filters
        FilterPo[] filters = event.data.filters;
        if(filters != null) {
            for (int i = 0; i < filters.length; i++) {
                if(filters[i].name.equals("genre")) {
                    genreFilter = filters[i];
                }
            }
        }

        // The genre row is built only for default channels (no URL) that have a genre filter.
        if (isUrlEmpty() && genreFilter != null) {
            populateFilterGroup(filters);
        }
        // Reads event.data.orders, so every posted category must carry an orders filter.
        updateGenreTabs(event.data.orders);
        // Attaching (or re-attaching) the adapter makes getItem build pages from the holder's
        // current filter indexes.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
    }

    private void updateGenreTabs(FilterPo order) {
        // With two sort orders the "good" tab is hidden and "hot" takes the right-end background
        // to close the group; otherwise "hot" sits in the middle of three.
        if (order.values.length == 2) {
            newButton.setVisibility(View.VISIBLE);
            hotButton.setVisibility(View.VISIBLE);
            hotButton.setBackgroundResource(R.drawable.bg_search_tab_blue_right_selector);
            goodButton.setVisibility(View.GONE);
        } else {
            newButton.setVisibility(View.VISIBLE);
            hotButton.setVisibility(View.VISIBLE);
            hotButton.setBackgroundResource(R.drawable.bg_search_tab_blue_middle_selector);
            goodButton.setVisibility(View.VISIBLE);
        }
    }

    private void populateFilterGroup(FilterPo[] filters) {
        // This depends on onEvent having already found a filter named "genre"; onEvent calls it
        // only then.
        int count = genreFilter.values.length;

        Resources resources = getResources();
        int mAllWidth = resources.getDimensionPixelSize(R.dimen.channel_fragment_filter_radio_btn_all_width);
        int mSingleWidth = resources.getDimensionPixelSize(R.dimen.channel_fragment_filter_radio_btn_width);
        // Example: with a 100 px button, 5 genres and a 600 px full width, 500 < 600, so the
        // second, non-scrolling row set is used.
        if(mSingleWidth * count < mAllWidth) {
            scrollView.setVisibility(View.GONE);
            scrollView2.setVisibility(View.VISIBLE);
            classificationButton.setVisibility(View.GONE);
            classificationButton2.setVisibility(View.VISIBLE);

            // The fields are repointed so scrollToTab, the popup anchor and onSelectionChanged all
            // use the visible row; the swap is one-way for this view.
            scrollView = scrollView2;
            filterGroup = filterGroup2;
            classificationButton = classificationButton2;
        }

        filterGroup.removeAllViews();
        for (int i = 0; i < count; i++) {
            RadioButton button = (RadioButton)LayoutInflater.from(getActivity()).inflate(R.layout.channel_filter_item, null);
            // The id is the genre value index (0 to count-1); filterItemClickListener uses it as
            // both the genre index and the pager page.
            button.setId(i);
            int width = resources.getDimensionPixelSize(R.dimen.channel_fragment_filter_radio_btn_width);
            int height = resources.getDimensionPixelSize(R.dimen.channel_fragment_filter_radio_btn_height);
            RadioGroup.LayoutParams parm = new RadioGroup.LayoutParams(width, height);
            button.setLayoutParams(parm);
            button.setText(genreFilter.values[i].label);
            button.setOnClickListener(filterItemClickListener);

            // The first button is checked and gets the left-edge background; the rest get the
            // middle background.
            if (i == 0) {
                button.setChecked(true);
                button.setBackgroundResource(R.drawable.tabheader_left_bg);
            } else {
                button.setBackgroundResource(R.drawable.tabheader_middle_bg);
            }
            filterGroup.addView(button);
        }
        classificationButton.setVisibility(View.VISIBLE);
    }

    public void showFilterPopup() {
        ChannelFilterPopup popup = buildFilterPopup(this);
        if (popup != null) {
            // The popup is anchored to whichever genre row is current, at offset 0,0.
            popup.show(filterGroup, 0, 0);
        }
    }

    private ChannelFilterPopup buildFilterPopup(ChannelFragment fragment) {
        // 加载当前类别的所有非空筛选子项
        ChannelContentFragment contentFragment = pageFragments.get(pager.getCurrentItem());
        int[] index = contentFragment.getIndex();

        List<Integer> indexes = new ArrayList<>();
        // A null array gives an empty list of initial selections.
        if(index != null) {
            for (int i = 0; i < index.length; i++) {
                indexes.add(index[i]);
            }
        }

        filterPopup = new ChannelFilterPopup(getActivity().getApplicationContext(), indexes);
        filterPopup.setListener(this);

        CategoryPo category = CategoryHolder.getInstance().getCategory();
        if (category != null) {
            FilterPo[] filters = category.data.filters;
            if (filters != null) {
                for (int i = 0; i < filters.length; i++) {
                    FilterPo filter = filters[i];
                    List<String> mStatus = new ArrayList<>();
                    // The "status" filter appears only for movie channels, and filters with null
                    // values are skipped; onSelectionChanged applies the same rule so its row
                    // numbers line up.
                    if (!filter.name.equals("status")
                            || "movie".equals(channelType)) {
                        if (filter != null && filter.values != null) {
                            for (int j = 0; j < filter.values.length; j++) {
                                String str = filter.values[j].label;
                                // Empty labels are left out of a row.
                                if (!TextUtils.isEmpty(str)) {
                                    mStatus.add(str);
                                }
                            }
                            if ("lesson".equals(channelType)
                                    && filter.name.equals("school")) {
                                filterPopup.addFilterRow(mStatus, filter.label);
                            } else {
                                filterPopup.addFilterRow(mStatus, filter.label);
                            }
                        }
                    }
                }
            }
        }
        // Also kept in the filterPopup field, which onSelectionChanged reads back.
        return filterPopup;
    }

    @Override
    public void onSelectionChanged() {
        // Walks the filters with the same skip rule as buildFilterPopup. Example: filters [genre,
        // status, area] on a non-movie channel map genre to row 0, skip status, and map area to
        // row 1.
        CategoryPo category = CategoryHolder.getInstance().getCategory();
        int position = 0;
        // The popup's selected positions are read in row order. Filters that buildFilterPopup
        // left out have no row and are skipped here.
        int row = 0;
        for (int i = 0; i < category.data.filters.length; i++) {
            FilterPo filter = category.data.filters[i];
            if ((filter.name.equals("status") && !"movie".equals(channelType))
                    || filter.values == null) {
                continue;
            }
            int currIndex = filterPopup.getSelectedPositions().get(row++);
            filter.setCurrentIndex(currIndex);
            // A genre choice also checks the matching radio button and becomes the page to show.
            if (filter.name.equals("genre")) {
                ((RadioButton)filterGroup.getChildAt(currIndex)).setChecked(true);
                position = currIndex;
            }
        }

        // Re-setting the adapter rebuilds the pages with the new indexes, then the pager shows the
        // genre page (0 if there is no genre filter).
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(position);
    }

    final class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        public ChannelPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Zero pages until a genre filter with values is known.
            if (genreFilter == null || genreFilter.values == null) {
                return 0;
            }
            // One page per genre value for default channels; a channel with a URL gets a single
            // page.
            return isUrlEmpty() ? genreFilter.values.length : 1;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds an index array parallel to category.data.filters: the genre slot gets this
            // page's position, and every other slot gets that filter's current index.
            CategoryPo category = CategoryHolder.getInstance().getCategory();
            int length = category.data.filters.length;
            int[] filterIndex = new int[length];
            // Example: filters [area, genre, year], area current 2, year current 0, page 3 gives
            // [2, 3, 0].
            for (int i = 0; i < length; i++) {
                FilterPo filter = category.data.filters[i];
                int index = 0;
                if (filter.name.equals("genre")) {
                    index = position;
                } else {
                    index = filter.getCurrentIndex();
                }
                filterIndex[i] = index;
            }

            Bundle args = new Bundle();
            args.putIntArray("index", filterIndex);
            ChannelContentFragment fragment = (ChannelContentFragment)ChannelContentFragment.instantiate(
                    getActivity(), ChannelContentFragment.class.getName(), args);
            // Recorded so buildFilterPopup can read this page's indexes later.
            pageFragments.put(position, fragment);
            return fragment;
        }
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep the fragment
     * alive; messages arriving after it is collected are dropped.
     */
    private static class MessageHandler extends Handler {

        /**
         * Shares the failure branch with what 1 in handleChannelMessage.
         */
        private static final int MSG_NETERROR_TYPE = 3;

        private WeakReference<ChannelFragment> fragmentRef;

        public MessageHandler(ChannelFragment fragment) {
            fragmentRef = new WeakReference<ChannelFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleChannelMessage(msg);
            }
        }
    }

    private void handleChannelMessage(Message message) {
        // Any other message code is ignored.
        switch (message.what) {
            case 0:
                emptyView.showLoading();
                break;
            case 1:
            case MessageHandler.MSG_NETERROR_TYPE:
                // INVISIBLE hides the sort tabs but keeps their layout space.
                goodButton.setVisibility(View.INVISIBLE);
                newButton.setVisibility(View.INVISIBLE);
                hotButton.setVisibility(View.INVISIBLE);

                // The notice is shown without a refresh button.
                emptyView.showNotice();
                emptyView.hideLoading();
                emptyView.hideRefreshButton();
                emptyView.setTopText(R.string.net_error_top_empty_notice);
                emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
                break;
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        // Maps new, hot and good to order indexes 0, 1 and 2, and writes the category back to the
        // holder.
        public void onClick(View view) {
            // 重置排序方式为当前选取
            CategoryPo category = CategoryHolder.getInstance().getCategory();
            FilterPo order = category.data.orders;
            switch (view.getId()) {
                case R.id.channel_new:
                    order.setCurrentIndex(0);
                    break;
                case R.id.channel_hot:
                    order.setCurrentIndex(1);
                    break;
                case R.id.channel_good:
                    order.setCurrentIndex(2);
                    break;
                default:
                    break;
            }
            CategoryHolder.getInstance().setCategory(category);

            // 重新设置适配器以刷新页面
            int currIndex = pager.getCurrentItem();
            // Re-setting the adapter rebuilds the pages with the new order while keeping the
            // current page.
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(currIndex);
        }
    };

    private View.OnClickListener classificationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showFilterPopup();
        }
    };

    private View.OnClickListener filterItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The genre filter takes the clicked button's id and every other filter resets to 0;
            // pages already built keep the indexes they were created with.
            CategoryPo category = CategoryHolder.getInstance().getCategory();
            for (int i = 0; i < category.data.filters.length; i++) {
                FilterPo filter = category.data.filters[i];
                if (filter.name.equals("genre")) {
                    filter.setCurrentIndex(v.getId());
                } else {
                    filter.setCurrentIndex(0);
                }
            }
            // Smooth-scrolls to the page whose index equals the button id.
            pager.setCurrentItem(v.getId(), true);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The genre row exists only for default channels, so the swipe is mirrored to it only
            // then.
            if (isUrlEmpty()) {
                scrollToTab(position);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels any running load when the fragment is destroyed.
        releaseLoader();
    }

    private void releaseLoader() {
        if (channelLoader != null) {
            channelLoader.cancel();
            // Cleared so a second release call does nothing.
            channelLoader = null;
        }
    }

    private void scrollToTab(int position) {
        RadioButton radioButton = (RadioButton)filterGroup.getChildAt(position);
        radioButton.setChecked(true);
        int mRadioButtonLeft = radioButton.getLeft();
        int mScrollViewWidth = scrollView.getWidth();
        int mRadioButtonWidth = radioButton.getWidth();
        // Centers the button in the scroll view. Example: left 500, view width 800 and button
        // width 100 give 500 - (800 - 100) / 2 = 150.
        int mTo = mRadioButtonLeft - (mScrollViewWidth - mRadioButtonWidth) / 2;
        scrollView.smoothScrollTo(mTo, 0);
    }
}
