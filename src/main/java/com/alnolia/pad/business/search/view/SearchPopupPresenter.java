/*
 * Drives the drop-down popup under the search box by listening to the box's focus, text changes
 * and keyboard actions. It fills one list with history, hot searches or suggestions, and turns a
 * chosen keyword into a search. Replies arrive as event-bus events, so it registers in activate
 * and search and unregisters when the popup is dismissed. The searching flag, set by search and
 * cleared by showHistory, makes hot-search replies stand aside while suggestions are shown.
 * Suggestions are cached per keyword, and currentKeyword is shared statically with
 * SearchPopupHView for highlighting.
 */
package com.alnolia.pad.business.search.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnolia.pad.business.search.HotSearchLoader;
import com.alnolia.pad.business.search.SearchFragment;
import com.alnolia.pad.business.search.SearchHistoryStore;
import com.alnolia.pad.business.search.SearchSuggestionLoader;
import com.alnolia.pad.business.search.adapter.SearchResultAdapter;
import com.alnolia.pad.business.search.event.HotSearchEvent;
import com.alnolia.pad.business.search.event.SearchChangeKeyEvent;
import com.alnolia.pad.business.search.event.SearchClearEvent;
import com.alnolia.pad.business.search.event.SearchClickItemEvent;
import com.alnolia.pad.business.search.event.SearchSuggestionEvent;
import com.alnolia.pad.business.search.po.HotSearchPo;
import com.alnolia.pad.business.search.po.SearchRecordPo;
import com.alnolia.pad.business.search.po.SearchSuggestionPo;
import com.alnolia.pad.business.search.po.SearchTitlePo;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.framework.event.EventBusHelper;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPopupPresenter implements TextView.OnEditorActionListener,
        TextWatcher, View.OnFocusChangeListener {
    /**
     * Last text seen by afterTextChanged; suggestion replies are shown only when their key equals
     * it. Because it is static, every presenter instance shares it.
     */
    public static String currentKeyword;

    private Context context;
    private View anchorView;
    private PopupWindow popupWindow;
    private ImageView arrowView;
    private ListView listView;
    private CommonEmptyView emptyView;
    protected SearchResultAdapter adapter;

    private SearchHistoryStore searchHistory;
    private HotSearchLoader searchManager;
    private SearchSuggestionLoader suggestionLoader;
    /**
     * Keyed by the exact keyword text and never cleared; only non-empty replies with a non-null
     * key are stored.
     */
    private HashMap<String, List<SearchSuggestionPo>> suggestionCache;
    private List<? extends SelectableItem> currentList;
    /**
     * Holds history rows followed by hot-search rows; showHistory clears it and
     * onEvent(HotSearchEvent) appends to it.
     */
    private List<SelectableItem> displayList;
    /**
     * While true, hot-search replies are dropped so they cannot replace suggestions on screen.
     */
    private boolean searching;

    /**
     * When true (the default set in initViews) a chosen keyword opens the search page; when false,
     * SearchChangeKeyEvent is posted instead.
     */
    private boolean directSearch;
    /**
     * Set by hidePopup and cleared by activate; while set, showPopup returns early, so a hide
     * holds until the box is activated again.
     */
    private boolean dismissed;

    private View searchInput;
    private InputMethodManager inputMethodManager;

    /**
     * initViews must run before setupDismissListener, because it creates the PopupWindow the
     * listener is attached to; anchorView must contain the search_edt view.
     */
    public SearchPopupPresenter(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        this.searchInput = this.anchorView.findViewById(R.id.search_edt);
        inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        initViews();
        setupDismissListener();
    }

    /**
     * Unregistering before registering lets activate run on every focus gain; showHistory then
     * rebuilds the list and starts the hot-search load.
     */
    public void activate() {
        EventBusHelper.unregister(this);
        EventBusHelper.register(this);
        dismissed = false;
        showHistory();
    }

    public void showPopup() {
        // Does nothing after hidePopup or while already visible, so repeated calls from search and
        // from hot-search replies do not re-show it.
        if (dismissed || popupWindow == null || anchorView == null
                || popupWindow.isShowing()) {
            return;
        }

        popupWindow.setWidth((int) context.getResources().getDimension(
                R.dimen.search_popup_width));
        popupWindow.setHeight((int) context.getResources().getDimension(
                R.dimen.search_popup_height));
        
        // The arrow's right padding equals the distance from the anchor's centre to the screen's
        // right edge: on a 1280-pixel display with an anchor at x=900 that is 200 wide, center is
        // 1000 and the padding is 280.
        int winWidth = context.getResources().getDisplayMetrics().widthPixels;
        int[] loc = new int[2];
        anchorView.getLocationOnScreen(loc);
        int center = loc[0] + anchorView.getMeasuredWidth() / 2;
        int offset = winWidth - center;
        arrowView.setPadding(0, (int) context.getResources().getDimension(
                R.dimen.record_play_arrow_padding_top), offset, 0);

        popupWindow.showAsDropDown(anchorView, 0, 0);
        // Focus and the forced soft keyboard return to the box, so typing can continue while the
        // popup is open.
        searchInput.setFocusable(true);
        searchInput.requestFocus();
        inputMethodManager.showSoftInput(searchInput,
                InputMethodManager.SHOW_FORCED);
    }

    public void hidePopup() {
        // Marks dismissed first so that replies arriving later cannot reopen the popup through
        // showPopup; dismissing also fires the listener that unregisters from the bus.
        dismissed = true;
        if (searchInput != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    searchInput.getWindowToken(), 0);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isPopupShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }

        return false;
    }

    public void setDirectSearch(boolean b) {
        directSearch = b;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Only a focus gain on an EditText activates; losing focus does nothing here.
        if (view instanceof EditText && focused) {
            activate();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        currentKeyword = s.toString();
        // Non-empty text requests suggestions, and clearing the box returns to history and hot
        // searches: typing "ab" searches "ab", while deleting back to nothing shows history.
        if (s.length() > 0) {
            search(s.toString());
        } else if (searchInput != null) {
            showHistory();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles only the keyboard's search action with non-empty text; returning false otherwise
        // leaves the key to default editor handling. The keyword is saved to history before the
        // search starts, and SearchClearEvent follows.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = v.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                searchHistory.saveRecord(keyword);
                if (directSearch) {
                    openSearchPage(keyword);
                } else {
                    EventBusHelper.post(new SearchChangeKeyEvent(keyword));
                }
                EventBusHelper.post(new SearchClearEvent());
                return true;
            }
        }

        return false;
    }

    /**
     * A null reply shows the error state (3) and an empty one the no-result state (2), whatever
     * keyword it was for. A non-empty reply is cached and shown only if it matches the current
     * text, so a late reply for "a" does not replace the list after "ab" was typed.
     */
    public void onEvent(SearchSuggestionEvent event) {
        if (event.data != null) {
            if (event.data.items.size() > 0) {
                if (event.key != null) {
                    suggestionCache.put(event.key, event.data.items);

                    if (event.key.equals(currentKeyword)) {
                        showSuggestions(event.data.items);
                    }
                }
            } else {
                showEmptyState(2);
            }
        } else {
            showEmptyState(3);
        }
    }

    public void onEvent(SearchClickItemEvent event) {
        // The keyword comes from the tapped item's type; it is saved to history and then searched
        // exactly as the keyboard search action does.
        String keyword = "";
        if (event.data instanceof SearchSuggestionPo) {
            SearchSuggestionPo search = (SearchSuggestionPo) event.data;
            keyword = search.title;
        } else if (event.data instanceof SearchRecordPo) {
            // Record
            SearchRecordPo record = (SearchRecordPo) event.data;
            keyword = record.record;
        } else if (event.data instanceof MoviePo) {
            // Hot search
            MoviePo movie = (MoviePo) event.data;
            keyword = movie.title;
        }
        searchHistory.saveRecord(keyword);

        if (directSearch) {
            openSearchPage(keyword);
        } else {
            EventBusHelper.post(new SearchChangeKeyEvent(keyword));
        }
        EventBusHelper.post(new SearchClearEvent());
    }

    public void onEvent(HotSearchEvent event) {
        // Ignored while searching or when the reply has no items.
        if (event.data != null && event.data.data != null
                && event.data.data.length > 0 && !searching) {
            List<MoviePo> hotList = new ArrayList<MoviePo>();
            for (HotSearchPo hot : event.data.data) {
                hotList.add(hot.toMovie());
            }

            // Adds a heading and at most 6 hot entries after the history rows already in
            // displayList: a reply of 9 items adds the heading plus the first 6.
            SearchTitlePo title = new SearchTitlePo();
            title.title = "热门搜索";
            displayList.add(title);

            int max = 6;
            if (hotList.size() <= max) {
                displayList.addAll(hotList);
            } else {
                for (int i = 0; i < max; i++) {
                    MoviePo movie = hotList.get(i);
                    displayList.add(movie);
                }
            }
            
            // This is where the history list built by showHistory is first displayed and the popup
            // is opened.
            showDisplayList();

            showPopup();
        }
    }

    private void search(String keyword) {
        searching = true;
        // Registers again in case an outside touch dismissed the popup while the box kept focus.
        EventBusHelper.unregister(this);
        EventBusHelper.register(this);
        // Shows the loading state first; a cached keyword is displayed immediately without a
        // request, otherwise a new loader asks for suggestions and the reply comes back through
        // onEvent(SearchSuggestionEvent).
        showPopup();
        showEmptyState(4);
        if (suggestionCache.containsKey(keyword)) {
            showSuggestions(suggestionCache.get(keyword));
        } else {
            suggestionLoader = new SearchSuggestionLoader(new HttpRequest());
            suggestionLoader.requestSuggestions(keyword);
        }
    }

    private void showHistory() {
        // Rebuilds displayList with at most 5 records under a heading, so 8 stored records show
        // the first 5; with no records, the box gets focus and the keyboard instead.
        searching = false;
        displayList.clear();

        showEmptyState(4);

        List<SearchRecordPo> records = searchHistory.getRecords();
        if (records != null && records.size() > 0) {
            SearchTitlePo title = new SearchTitlePo();
            title.title = "搜索记录";
            displayList.add(title);

            int max = 5;
            if (records.size() <= max) {
                displayList.addAll(records);
            } else {
                for (int i = 0; i < max; i++) {
                    SearchRecordPo record = records.get(i);
                    displayList.add(record);
                }
            }
        } else {
            searchInput.setFocusable(true);
            searchInput.requestFocus();
            inputMethodManager.showSoftInput(searchInput,
                    InputMethodManager.SHOW_FORCED);
        }

        // The list stays in the loading state until this hot-search load replies, because only
        // onEvent(HotSearchEvent) calls showDisplayList.
        searchManager.executeAsync();
    }

    private void showDisplayList() {
        adapter.setData(displayList);
        // Both row types are registered because displayList mixes headings with entries;
        // suggestion lists use only SearchPopupHView.
        adapter.registerViewTypes(SearchPopupHView.class,
                SearchTitleHView.class);
        adapter.notifyDataSetChanged();
        showListView();
    }
    
    private void showSuggestions(List<? extends SelectableItem> suggestions) {
        currentList = suggestions;
        adapter.setData(currentList);
        adapter.registerViewTypes(SearchPopupHView.class);
        adapter.notifyDataSetChanged();
        showListView();
    }

    private void initViews() {
        this.searchHistory = new SearchHistoryStore();
        this.searchManager = HotSearchLoader.getInstance();
        this.suggestionCache = new HashMap<String, List<SearchSuggestionPo>>();
        
        this.displayList = new ArrayList<SelectableItem>();

        // Defaults to opening the search page; setDirectSearch can switch this off.
        this.directSearch = true;

        View popupView = LayoutInflater.from(context).inflate(
                R.layout.search_popup, null);

        arrowView = (ImageView) popupView
                .findViewById(R.id.search_popup_img_arrow);

        listView = (ListView) popupView.findViewById(R.id.search_popup_lst);
        emptyView = (CommonEmptyView) popupView
                .findViewById(R.id.search_popup_empty_view);

        popupWindow = new PopupWindow(this.context);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setContentView(popupView);
        // INPUT_METHOD_NEEDED lets the popup and the soft keyboard be shown at the same time.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        adapter = new SearchResultAdapter(this.context);

        listView.setAdapter(adapter);

        emptyView.setBottomText("");
    }

    private void setupDismissListener() {
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                // Dismissal stops event delivery; activate or a new search registers again.
                EventBusHelper.unregister(SearchPopupPresenter.this);
            }
        });
    }

    private void showListView() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * state: 1 no network, 2 no result, 3 loading error, 4 loading.
     */
    private void showEmptyState(int state) {
        // The list is hidden for every state; 4 shows the loading indicator, 1 to 3 show a notice
        // with their texts, and any other value shows the empty view with its content unchanged.
        listView.setVisibility(View.GONE);

        switch (state) {
        case 1:
            emptyView.showNotice();
            emptyView.showNotice();
            emptyView.setTopText(R.string.net_error_top_empty_notice);
            emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
            break;
        case 2:
            emptyView.showNotice();
            emptyView.showNotice();
            emptyView.setTopText(R.string.search_content_emptyview_msg_nomatching);
            emptyView.setBottomText("");
            break;
        case 3:
            emptyView.showNotice();
            emptyView.showNotice();
            emptyView.setTopText(R.string.record_play_emptyview_msg_error_top);
            emptyView.setBottomText(R.string.record_play_emptyview_msg_error_bottom);
            break;
        case 4:
            emptyView.showLoading();
            break;
        default:
            break;
        }
        
        emptyView.setVisibility(View.VISIBLE);
    }

    private void openSearchPage(String keyword) {
        // The keyword travels under the "key" extra of an intent that targets SearchFragment.class
        // and is started from the presenter's context.
        Bundle bundle = new Bundle();
        bundle.putString("key", keyword);
        Intent i = new Intent(context, SearchFragment.class);
        i.putExtras(bundle);
        context.startActivity(i);
    }
}
