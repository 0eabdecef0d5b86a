/*
 * Drives a drop-down popup under a search text field. While the field is empty it lists up to five
 * search records plus up to six hot searches; while text is typed it lists keyword suggestions,
 * cached per keyword. It acts as the field's TextWatcher, focus listener and editor-action
 * listener, and receives results and item clicks as EventBus events from show until the popup
 * window is dismissed. The dataList, suggesting and lastKeyword fields decide which list is shown
 * and whether a late result still applies. A chosen keyword is saved as a record, then either
 * opens a search activity or is posted as SearchChangeKeyEvent, always followed by
 * SearchClearEvent.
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

import com.cyvolio.kankan.pad.R;
import com.alnolia.pad.business.search.HotSearchDTask;
import com.alnolia.pad.business.search.SearchFragment;
import com.alnolia.pad.business.search.SearchRecordManager;
import com.alnolia.pad.business.search.SearchSuggestionManager;
import com.alnolia.pad.business.search.adapter.SearchPopupAdapter;
import com.alnolia.pad.business.search.event.HotSearchEvent;
import com.alnolia.pad.business.search.event.SearchChangeKeyEvent;
import com.alnolia.pad.business.search.event.SearchClearEvent;
import com.alnolia.pad.business.search.event.SearchClickItemEvent;
import com.alnolia.pad.business.search.event.SearchSuggestionEvent;
import com.alnolia.pad.business.search.po.HotSearchPo;
import com.alnolia.pad.business.search.po.SearchRecordPo;
import com.alnolia.pad.business.search.po.SearchSuggestionPo;
import com.alnolia.pad.business.search.po.SearchTitlePo;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.framework.event.EventBus;
import com.alnolia.pad.support.widget.CommonEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPopupView implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener
{
    /**
     * 记录
     */
    private SearchRecordManager recordManager;

    /**
     * 热搜
     */
    private HotSearchDTask hotSearchTask;

    /**
     * 实时匹配
     */
    private SearchSuggestionManager suggestionManager;
    
    /**
     * 上下文
     */
    private Context context;

    /**
     * 展示容器
     */
    private PopupWindow popupWindow;

    /**
     * 宿主或Dialog
     */
    private View anchorView;
    
    // view
    private ImageView iconView;

    private ListView listView;

    private CommonEmptyView emptyView;

    // adapter
    protected SearchPopupAdapter adapter;

    /**
     * The suggestion list currently handed to the adapter; hot and record rows live in dataList
     * instead.
     */
    private List<? extends SelectableItem> currentList;

    // data
    /**复用*/
    private List<SelectableItem> dataList;

    /**缓存匹配结果*/
    private HashMap<String, List<SearchSuggestionPo>> suggestionCache;

    /**输入法*/
    private InputMethodManager inputMethodManager;
    
    /**标记*/
    private boolean dismissed;
    
    /**
     * True after typing starts and false after showRecords, so a hot-search result arriving while
     * suggestions are shown is ignored rather than replacing them.
     */
    private boolean suggesting;
    
    /**
     * True by default (set in initViews): a chosen keyword opens the search activity; false posts
     * SearchChangeKeyEvent instead.
     */
    private boolean launchActivity;
    
    /**保存最后搜索的词用于对比*/
    private String lastKeyword;
    
    public SearchPopupView(Context context)
    {
        this.context = context;
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        initViews();
        // The dismiss listener is attached to the popup window that initViews creates, so this
        // order is required.
        setupListeners();
    }

    /**
     * @param host 对齐宿主
     * @return void 返回类型
     */
    public void show(View host)
    {
        // Unregistering first lets show run again, as it does on every focus gain, without
        // stacking a second registration.
        EventBus.unregister(this);
        EventBus.register(this);
        dismissed = false;
        this.anchorView = host;

        // Only rebuilds the list; the popup itself appears later, when a hot-search result or
        // typing calls showDropDown.
        showRecords();
    }

    public void showDropDown(View anchorView)
    {
        // After dismiss, late callbacks cannot reopen the popup until show clears this flag.
        if (dismissed)
        {
            return;
        }
        
        if (popupWindow != null && anchorView != null)
        {
            // Sizing, arrow placement and keyboard requests happen only when the popup is first
            // opened, not on every refresh.
            if (!popupWindow.isShowing())
            {
                popupWindow.setWidth((int) context.getResources().getDimension(R.dimen.search_popup_width));
                popupWindow.setHeight((int) context.getResources().getDimension(R.dimen.search_popup_height));
                
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                
                int location[]   = new int[2];
                anchorView.getLocationOnScreen(location);
                // right is the anchor's horizontal centre on screen, e.g. left 200 and width 400
                // give 400.
                int right = location[0] + anchorView.getMeasuredWidth()/2;
                
                // The arrow's right padding is the distance from that centre to the screen's right
                // edge, e.g. 1280 - 400 = 880.
                iconView.setPadding(0, (int) context.getResources().getDimension(R.dimen.record_play_arrow_padding_top), screenWidth-right, 0);
                
                popupWindow.showAsDropDown(anchorView);
                
                anchorView.setFocusable(true);
                anchorView.requestFocus();
                inputMethodManager.showSoftInput(anchorView, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    public void dismiss()
    {
        // Set before hiding anything so any showDropDown call that follows returns early.
        dismissed = true;
        
        if (anchorView != null)
        {
            inputMethodManager.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
        }

        if (popupWindow != null && popupWindow.isShowing())
        {
            // Dismissing the window also fires the dismiss listener, which unregisters from
            // EventBus.
            popupWindow.dismiss();
        }
    }

    public boolean isShowing()
    {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }
    
    /**
     * 为了复用，可对内置事件取消处理，比如启动播放页，改为事件通知播放页换源
     * <br>
     * @param launchActivity
     * @return void 返回类型
     */
    public void setInlineMode(boolean launchActivity)
    {
        // Passing false keeps selections inside the current screen by posting SearchChangeKeyEvent
        // instead of starting an activity.
        this.launchActivity = launchActivity;
    }
    
    /* 
     * 把文本框对象传入
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Only an EditText gaining focus opens the popup; losing focus does nothing here.
        if (v instanceof EditText && hasFocus == true)
        {
            anchorView = v;
            show(v);
        }
    }
    
    /////////////////////////////////////////////////////////////////////////
    // TextWatcher
    /////////////////////////////////////////////////////////////////////////
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Stored before any lookup so asynchronous suggestion replies can be compared with the
        // text now in the field.
        lastKeyword = s.toString();
        
        if (s.length() > 0)
        {
            searchSuggestions(s.toString()); 
        }
        else
        {
            // Clearing the field returns to the record and hot-search view; showRecords needs
            // anchorView when there are no records.
            if (anchorView != null)
            {
                showRecords();
            }
        }
    }
    
    
    /////////////////////////////////////////////////////////////////////////
    // EditText.OnEditorActionListener
    /////////////////////////////////////////////////////////////////////////
    
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        // Only the search action with non-empty text is consumed; everything else returns false so
        // the default editor handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            String keyword = view.getText().toString();
            
            if (!TextUtils.isEmpty(keyword))
            {
                recordManager.saveRecord(keyword);

                if (launchActivity)
                {
                    startSearchActivity(keyword);
                }
                else
                {
                    EventBus.post(new SearchChangeKeyEvent(keyword));
                }
                
                // Posted after the keyword has been saved and dispatched, on both paths.
                EventBus.post(new SearchClearEvent());
                
                return true;
            }
        }

        return false;
    } 
    
    
    /////////////////////////////////////////////////////////////////////////
    // event
    /////////////////////////////////////////////////////////////////////////

    public void onEvent(SearchSuggestionEvent event)
    {
        if (event.data != null)
        {
            // An empty item list shows the no-match notice, and a null data object shows the
            // network-error notice.
            if (event.data.items.size() > 0)
            {
                if (event.key != null)
                {
                    //  异步缓存提高体验
                    suggestionCache.put(event.key, event.data.items);
                    // Stale replies are not shown: typing "ab" then "abc" caches a late reply for
                    // "ab" without displaying it.
                    if (event.key.equals(lastKeyword))
                    {
                        showSuggestions(event.data.items);
                    }
                }
            }
            else
            {
                // 无数据
                showEmptyState(2);
            }
        }
        else
        {
            // 网络错误
            showEmptyState(3);
        }
    }

    public void onEvent(SearchClickItemEvent event)
    {
        // Stays empty if the clicked item is none of the three handled types.
        String keyword      = "";

        // Each item type keeps its keyword in a different field: title for suggestions and movies,
        // record for search records.
        if (event.data instanceof SearchSuggestionPo)
        {
            keyword = ((SearchSuggestionPo) event.data).title;
        }
        else if (event.data instanceof SearchRecordPo)
        {
            keyword = ((SearchRecordPo) event.data).record;
        }
        else if (event.data instanceof MoviePo)
        {
            keyword = ((MoviePo) event.data).title;
        }

        recordManager.saveRecord(keyword);

        if (launchActivity)
        {
            startSearchActivity(keyword);
        }
        else
        {
            EventBus.post(new SearchChangeKeyEvent(keyword));
        }
        
        EventBus.post(new SearchClearEvent());
    }

    public void onEvent(HotSearchEvent event)
    {
        // A hot result is used only if it has at least one entry and the view is not in suggestion
        // mode.
        if (event.data != null && event.data.data != null && event.data.data.length > 0 && !suggesting)
        {
            List<SelectableItem> list = new ArrayList<SelectableItem>();
            for (HotSearchPo po : event.data.data)
            {
                 list.add(po.toMovie());
            }
            
            SearchTitlePo title = new SearchTitlePo();
            title.title = "热门搜索";
            
            // dataList is not cleared here, so the hot block is appended after any record block
            // that showRecords built.
            dataList.add(title);
            
            // At most six hot entries are kept: ten results add a title and the first six, so five
            // records and ten hot results give 1 + 5 + 1 + 6 = 13 rows.
            if (list.size() <= 6 )
            {
                dataList.addAll(list);                
            }
            else
            {
                for (int i = 0; i < 6; i++)
                {
                    MoviePo movie = (MoviePo) list.get(i);
                    dataList.add(movie);
                }
            }
            
            refreshHotList();
            showDropDown(anchorView);
        } 
    }

    /////////////////////////////////////////////////////////////////////////
    // private
    /////////////////////////////////////////////////////////////////////////

    /**
     * @param keyword 关键字
     * @Description: 搜索推荐
     * @return void 返回类型
     */
    private void searchSuggestions(String keyword)
    {
        // Set first so a hot-search result that is still pending cannot overwrite the suggestions.
        suggesting = true;
        showDropDown(anchorView);
        // 加载中
        showEmptyState(4);
        
        // A cached keyword is shown at once with no request; otherwise a new
        // SearchSuggestionManager is created for each request.
        if (suggestionCache.containsKey(keyword))
        {
            showSuggestions(suggestionCache.get(keyword));
        }
        else
        {
            suggestionManager = new SearchSuggestionManager(new DataTask());
            suggestionManager.request(keyword);
        }
    }

    /**
     * @Description: 展示文本框时
     * @return void 返回类型
     */
    private void showRecords()
    {
        suggesting = false;
        // Cleared here only; onEvent(HotSearchEvent) appends to whatever this leaves.
        dataList.clear();
        // 加载中
        showEmptyState(4);
        
        // 不取最后5条
        List<SearchRecordPo> records = recordManager.getRecords();
        // With more than five records only the first five in the list returned by getRecords are
        // shown, e.g. eight records give a title plus five rows.
        if (records != null && records.size() > 0)
        {
            SearchTitlePo po = new SearchTitlePo();
            po.title = "搜索记录";
            
            dataList.add(po);
            if (records.size() <= 5 )
            {
                dataList.addAll(records);
            }
            else
            {
                for (int i = 0; i < 5; i++)
                {
                    SearchRecordPo recordPo = records.get(i);
                    dataList.add(recordPo);
                }                
            }
        }
        else
        {
            // With no records to show, the field is focused and the soft keyboard is opened
            // directly.
            anchorView.setFocusable(true);
            anchorView.requestFocus();
            inputMethodManager.showSoftInput(anchorView, InputMethodManager.SHOW_FORCED);
        }

        // Run whether or not records exist; the hot block is added in onEvent(HotSearchEvent).
        hotSearchTask.execute();
    }

    /** 刷新热搜数据 */
    private void refreshHotList()
    {
        adapter.setItems(dataList);
        // dataList mixes title rows and item rows, so both holder classes are supplied; suggestion
        // lists use only SearchPopupHView.
        adapter.setHolderClasses(SearchPopupHView.class, SearchTitleHView.class);
        adapter.notifyDataSetChanged();
        showListView();
    }

    private void showSuggestions(List<? extends SelectableItem> items)
    {
        currentList = items;
        adapter.setItems(currentList);
        adapter.setHolderClasses(SearchPopupHView.class);
        adapter.notifyDataSetChanged();
        showListView();
    }

    private void initViews()
    {
        recordManager = new SearchRecordManager();
        hotSearchTask = HotSearchDTask.getInstance();
        suggestionCache = new HashMap<String, List<SearchSuggestionPo>>();
        dataList = new ArrayList<SelectableItem>();
        
        launchActivity = true;
        
        // Inflated without a parent because it becomes the popup window's content view below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.search_popup, null);
        iconView = (ImageView) contentView.findViewById(R.id.search_popup_img_arrow);
        listView = (ListView) contentView.findViewById(R.id.search_popup_lst);
        emptyView = (CommonEmptyView) contentView.findViewById(R.id.search_popup_empty_view);

        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setContentView(contentView);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        adapter = new SearchPopupAdapter(context);
        listView.setAdapter(adapter);

        // The bottom line starts blank; states 1 and 3 set it to their own text, and state 2
        // clears it again.
        emptyView.setBottomText("");
    }

    private void setupListeners()
    {
        // Fires on any dismissal of the window, not only through dismiss, so events stop arriving
        // whenever the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                EventBus.unregister(SearchPopupView.this);
            }
        });
    }
    
    private void showListView()
    {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
    
    /**
     * @param state 1 网络不可用, 2 无数据, 3 网络错误, 4 加载中
     */
    private void showEmptyState(int state)
    {
        // The list is hidden for every state, including unknown ones, which leave the empty view
        // as it was but make it visible.
        listView.setVisibility(View.GONE);

        switch (state)
        {
            case 1:
                emptyView.hideLoading();
                emptyView.showNotice();
                emptyView.setTopText(R.string.net_error_top_empty_notice);
                emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
                break;

            case 2:
                emptyView.hideLoading();
                emptyView.showNotice();
                emptyView.setTopText(R.string.search_content_emptyview_msg_nomatching);
                emptyView.setBottomText("");
                break;

            case 3:
                emptyView.hideLoading();
                emptyView.showNotice();
                emptyView.setTopText(R.string.record_play_emptyview_msg_error_top);
                emptyView.setBottomText(R.string.record_play_emptyview_msg_error_bottom);
                break;

            // Loading only starts the indicator; the notice text from an earlier state is left as
            // it was.
            case 4:
                emptyView.showLoading();
                break;

            default:
                break;
        }

        emptyView.setVisibility(View.VISIBLE);
    }
    
    private void startSearchActivity(String keyword)
    {
        Bundle bundle = new Bundle();
        // The keyword travels to the started activity under the extra name "key".
        bundle.putString("key", keyword);
        
        Intent intent = new Intent(context, SearchFragment.class);
        intent.putExtras(bundle);
        
        context.startActivity(intent);
    }
}
