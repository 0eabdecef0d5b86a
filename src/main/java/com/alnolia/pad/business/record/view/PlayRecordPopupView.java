/*
 * Shows play history in a drop-down PopupWindow anchored to a view, grouped into today, yesterday
 * and earlier sections, with an edit mode for deleting checked records or clearing them all.
 * showAt registers this object on the EventBus and calls reload, which shows a loading state and
 * asks RecordManager for records. The answer arrives as a QueryPlayRecordEvent and is sorted into
 * sections by showRecords. Delete and clear events trigger another reload, and closing the window
 * unregisters from the bus and leaves edit mode. bindTask and setCallback need to run before
 * showAt, which reads both without null checks.
 */
package com.alnolia.pad.business.record.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.kankan.pad.R;
import com.alnolia.pad.business.channel.shortvideo.ShortVideoTask;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.record.RecordManager;
import com.alnolia.pad.business.record.adapter.PlayRecordListAdapter;
import com.alnolia.pad.business.record.event.ClearRecordEvent;
import com.alnolia.pad.business.record.event.DelRecordEvent;
import com.alnolia.pad.business.record.event.QueryPlayRecordEvent;
import com.alnolia.pad.business.record.po.PlayRecordPo;
import com.alnolia.pad.business.record.po.PlayRecordTitle;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.event.EventBus;
import com.alnolia.pad.support.manager.ConstantManager;
import com.alnolia.pad.support.widget.CommonEmptyView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlayRecordPopupView implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;

    /**
     * True while the list is in check mode; only enterEditMode sets it and only exitEditMode
     * clears it.
     */
    private boolean editing;
    private PopupWindow popupWindow;
    private RecordManager recordManager;
    /**
     * Headers and records in display order, as last given to the adapter. It is null while a query
     * is pending or after an empty or failed result, and exitEditMode tests that.
     */
    private List<SelectableItem> records;

    private ImageView arrowImage;
    private RelativeLayout contentLayout;
    private LinearLayout normalToolbar;
    private TextView countText;
    private TextView editToggleButton;
    private LinearLayout editToolbar;
    private TextView deleteButton;
    private TextView clearAllButton;
    private LinearLayout bottomBar;
    private ListView listView;
    protected PlayRecordListAdapter adapter;
    private CommonEmptyView emptyView;

    /**
     * Told when the window closes, and also when showAt refuses to open because a sync is running.
     */
    Callback callback;

    public PlayRecordPopupView(Context context) {
        this.context = context;
        initViews();
        bindListeners();
    }

    /**
     * A null task leaves recordManager as it was, which may still be null.
     */
    public void bindTask(DataTask task) {
        if (task != null) {
            recordManager = new RecordManager(task);
        }
    }

    public void showAt(View v) {
        // While records are syncing the popup is not opened; the user sees a toast and the
        // callback is told the popup is closed.
        boolean syncing = recordManager.isSyncing();
        if (syncing) {
            Toast.makeText(context, R.string.record_play_syncing, Toast.LENGTH_SHORT).show();
            callback.onDismissed();
        } else {
            // Unregistering first means a second showAt on the same instance ends with a single
            // registration.
            EventBus.unregister(this);
            EventBus.register(this);

            popupWindow.setWidth((int) context.getResources().getDimension(R.dimen.record_play_width));
            popupWindow.setHeight((int) context.getResources().getDimension(R.dimen.record_play_height));

            // rightSpace is the distance from the anchor's horizontal centre to the right screen
            // edge. For example, a 1280-pixel screen and an 80-pixel anchor at x=1000 give a
            // centre of 1040 and rightSpace 240. That value becomes the arrow's right padding.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int width = v.getMeasuredWidth();
            int rightSpace = screenWidth - (location[0] + width / 2);

            arrowImage.setPadding(0, (int) context.getResources().getDimension(R.dimen.record_play_arrow_padding_top), rightSpace, 0);
            popupWindow.showAsDropDown(v);

            // The window is already showing, so the loading state from reload is visible until the
            // query event arrives.
            reload();
        }
    }

    /**
     * PopupWindow.dismiss also fires the dismiss listener set in bindListeners. The explicit exit
     * here still resets edit mode when the window was not showing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (editing) {
            exitEditMode();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_play_txt_edit:
                if (editing) {
                    exitEditMode();
                } else {
                    enterEditMode();
                }
                break;
            case R.id.record_play_txt_delete:
                // deleteSelected reads the checked items before exitEditMode leaves check mode.
                // The list itself refreshes later through DelRecordEvent.
                deleteSelected();
                exitEditMode();
                break;
            case R.id.record_play_txt_clear:
                // The list is refreshed by the ClearRecordEvent handler, not here.
                clearAll();
                exitEditMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on section headers are ignored.
        if (!(adapter.getItemAt(position) instanceof PlayRecordTitle)) {
            // In edit mode a tap only toggles the row and updates the count on the delete button;
            // nothing is opened.
            if (adapter.isCheckMode()) {
                adapter.toggleItem(position);
                updateSelectedCount();
            } else {
                PlayRecordPo po = ((PlayRecordPo) adapter.getItemAt(position));
                // Video-category records open in the short-video player; all other records open
                // the detail page, with movieid narrowed to int.
                if (ConstantManager.MovieType.isVideoCategory(po.type)) {
                    ShortVideoTask.getInstance().startLoading((Activity) context, po.toMovie());
                } else {
                    DetailFragment.launch(
                            (Activity) context,
                            (int) po.movieid,
                            po.type,
                            po.movietitle,
                            po.productid,
                            "",
                            0
                    );
                }

                // The popup closes after either kind of navigation.
                dismiss();
            }
        }
    }

    /**
     * A null payload is treated as a failed query. An empty list shows the no-record notice.
     * Otherwise the sections are built, the count is written and the list replaces the empty view.
     * Both empty and failed results leave records null.
     */
    public void onEvent(QueryPlayRecordEvent event) {
        if (event.data != null) {
            if (event.data.records.size() > 0) {
                showRecords(event.data.records);
                updateCountText(event.data.records.size());
                showList();
            } else {
                showEmptyState(EMPTY_STATE_NO_RECORD);
            }
        } else {
            showEmptyState(EMPTY_STATE_FAILURE);
        }
    }

    /**
     * Deletion is not applied to the list in place; the whole list is queried again.
     */
    public void onEvent(DelRecordEvent event) {
        reload();
    }

    public void onEvent(ClearRecordEvent event) {
        reload();
    }

    /**
     * Clearing records first keeps exitEditMode from calling the adapter while data is pending.
     * Without a RecordManager the loading state stays until the user acts.
     */
    final void reload() {
        records = null;
        showEmptyState(EMPTY_STATE_LOADING);
        if (recordManager != null) {
            recordManager.queryPlayRecords();
        }
    }

    private void deleteSelected() {
        if (recordManager != null) {
            recordManager.deletePlayRecords(adapter.getCheckedItems());
        }
    }

    private void clearAll() {
        if (recordManager != null) {
            recordManager.clearPlayRecords();
        }
    }

    /**
     * Splits records into three buckets by comparing playtime, a millisecond timestamp, with the
     * start of today and the start of yesterday. For example, if it is now the 15th at 10:00, a
     * play on the 14th at 23:00 is not before yesterdayBase (14th 00:00) but is before todayBase,
     * so it goes under yesterday. A play on the 13th goes under earlier, and a play later than now
     * still counts as today.
     */
    private void showRecords(List<PlayRecordPo> pos) {
        List<PlayRecordPo> todayRecords = new ArrayList<PlayRecordPo>();
        List<PlayRecordPo> yestodayRecords = new ArrayList<PlayRecordPo>();
        List<PlayRecordPo> earlyRecords = new ArrayList<PlayRecordPo>();

        Calendar nowCal = Calendar.getInstance();
        Calendar todayBase = Calendar.getInstance();
        Calendar yestodayBase = Calendar.getInstance();
        Date date = new Date();
        todayBase.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DAY_OF_MONTH), 0, 0);
        // On the first of a month, day-of-month minus one gives day 0, which the default lenient
        // Calendar rolls back to the last day of the previous month.
        yestodayBase.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DAY_OF_MONTH)-1, 0, 0);

        for (PlayRecordPo po :
                pos) {
            date.setTime(po.playtime);
            // nowCal is reused as scratch space once both bases are fixed.
            nowCal.setTime(date);

            if (nowCal.before(yestodayBase)) {
                earlyRecords.add(po);
            } else if(nowCal.before(todayBase)){
                yestodayRecords.add(po);
            } else {
                todayRecords.add(po);
            }
        }

        // Sections are appended in the order today, yesterday, earlier, and empty sections get no
        // header. titles keeps the headers in that same order.
        List<SelectableItem> titles = new ArrayList<SelectableItem>();
        records = new ArrayList<SelectableItem>();

        if (todayRecords.size() > 0) {
            PlayRecordTitle title = new PlayRecordTitle("今天");
            title.color = R.color.record_play_color_black;
            titles.add(title);
            records.add(title);
            records.addAll(todayRecords);
        }
        if (yestodayRecords.size() > 0) {
            PlayRecordTitle title = new PlayRecordTitle("昨天");
            title.color = R.color.record_play_color_black;
            titles.add(title);
            records.add(title);
            records.addAll(yestodayRecords);
        }
        if (earlyRecords.size() > 0) {
            PlayRecordTitle title = new PlayRecordTitle("更早");
            title.color = R.color.record_play_color_black;
            titles.add(title);
            records.add(title);
            records.addAll(earlyRecords);
        }
        // With two or more sections the first header is blue and the rest stay black; a single
        // section keeps a black header.
        if (titles.size() > 1) {
            ((PlayRecordTitle) titles.get(0)).color = R.color.record_play_color_blue;
        }

        adapter.setData(records);
        // The header view class is passed first and the row class second, in the same order as the
        // adapter's type numbers 0 and 1.
        adapter.registerViewTypes(PlayRecordTitleHView.class, PlayRecordHView.class);
        adapter.notifyDataSetChanged();
    }

    /**
     * Codes that select the content of showEmptyState; their values only need to be distinct.
     */
    final static int EMPTY_STATE_LOADING = 4;
    final static int EMPTY_STATE_NO_RECORD = 2;
    final static int EMPTY_STATE_NO_LOGIN = 1;
    final static int EMPTY_STATE_FAILURE = 3;

    private void initViews() {
        editing = false;
        View root = LayoutInflater.from(context).inflate(R.layout.record_play, null);
        arrowImage = (ImageView) root.findViewById(R.id.record_play_img_arrow);
        contentLayout = (RelativeLayout) root.findViewById(R.id.record_play_lin_top);
        normalToolbar = (LinearLayout) root.findViewById(R.id.record_play_lin_msg);
        countText = (TextView) root.findViewById(R.id.record_play_txt_count);
        editToggleButton = (TextView) root.findViewById(R.id.record_play_txt_edit);
        editToolbar = (LinearLayout) root.findViewById(R.id.record_play_lin_edit);
        deleteButton = (TextView) root.findViewById(R.id.record_play_txt_delete);
        clearAllButton = (TextView) root.findViewById(R.id.record_play_txt_clear);
        bottomBar = (LinearLayout) root.findViewById(R.id.record_play_lin_lst);
        listView = (ListView) root.findViewById(R.id.record_play_lst);
        emptyView = (CommonEmptyView)root.findViewById(R.id.record_play_empty_view);

        emptyView.setSize(context.getResources().getDimensionPixelSize(2131100086), context.getResources().getDimensionPixelSize(2131100087));

        popupWindow = new PopupWindow(context);
        // A background drawable, together with focusable and outside-touchable, lets a touch
        // outside the window dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(root);

        adapter = new PlayRecordListAdapter(context);
        listView.setAdapter(adapter);

        // The delete button starts at a count of zero and is disabled.
        updateDeleteButton(0);
        emptyView.setBottomText("");

        // The empty view's refresh button retries the query.
        emptyView.setRefreshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    private void bindListeners() {
        editToggleButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // Runs on every close, however it was triggered. It tells the callback, drops check mode,
        // and unregisters so query and delete events no longer update a hidden popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismissed();
                }
                exitEditMode();
                EventBus.unregister(PlayRecordPopupView.this);
            }
        });
    }

    /**
     * Swaps the normal toolbar for the delete and clear toolbar, relabels the toggle, and puts the
     * adapter into check mode.
     */
    private void enterEditMode() {
        editing = true;
        editToggleButton.setText(R.string.record_play_txt_cancel);
        normalToolbar.setVisibility(View.GONE);
        editToolbar.setVisibility(View.VISIBLE);

        adapter.enterCheckMode();
    }

    final void exitEditMode() {
        editing = false;
        editToggleButton.setText(R.string.record_play_txt_edit);
        editToolbar.setVisibility(View.GONE);
        normalToolbar.setVisibility(View.VISIBLE);

        // The adapter is left alone while no list is loaded.
        if (records != null) {
            adapter.exitCheckMode();
        }

        // Resets the delete button to zero and disabled, whatever was checked before.
        updateDeleteButton(0);
    }

    private void showList() {
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * The list area and the empty view are shown one at a time: this hides the list and the bottom
     * bar, and showList does the reverse. The loading case changes no texts, and an unknown code
     * just makes the empty view visible.
     */
    private void showEmptyState(int state) {
        contentLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        switch (state) {
            case EMPTY_STATE_FAILURE: {
                emptyView.hideLoading();
                emptyView.showNotice();
                emptyView.setTopText(R.string.record_play_emptyview_msg_error_top);
                emptyView.setBottomText(R.string.record_play_emptyview_msg_error_bottom);
                break;
            }
            case EMPTY_STATE_LOADING: {
                emptyView.showLoading();
                break;
            }
            case EMPTY_STATE_NO_LOGIN: {
                emptyView.hideLoading();
                emptyView.showNotice();
                emptyView.setTopText(R.string.psp_no_login_top_text);
                emptyView.setBottomText(R.string.psp_no_login_bottom_text);
                break;
            }
            case EMPTY_STATE_NO_RECORD: {
                emptyView.hideLoading();
                emptyView.showNotice();
                emptyView.setTopText(R.string.record_play_emptyview_msg_nodata);
                emptyView.setBottomText("");
                break;
            }
            default:
                break;

        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Colours the number inside the formatted label, on the assumption that the format puts it
     * right after one leading character. For example, a count of 25 has 2 digits, so characters 1
     * to 3 are coloured.
     */
    private void updateCountText(int count) {
        String numberString = String.format(context.getResources().getString(R.string.record_play_txt_count), count);
        SpannableString span = new SpannableString(numberString);
        int lenthCountInt = ("" + count).length();
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.record_play_color_black)), 1, 1 + lenthCountInt, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        countText.setText(span);
    }

    /**
     * The delete label follows the adapter's current checked count after each toggle.
     */
    private void updateSelectedCount() {
        updateDeleteButton(adapter.getCheckedItems().size());
    }

    private void updateDeleteButton(int count) {
        String text = String.format(context.getResources().getString(R.string.record_play_txt_delete), count);
        // With nothing checked, the button is disabled but still shows the zero count.
        deleteButton.setEnabled(count != 0);
        deleteButton.setText(text);
    }

    public interface Callback {
        public void onDismissed();
    }
}
