/*
 * A popup window that lists play history grouped into today, yesterday and earlier sections, with
 * an edit mode for deleting selected records or clearing all of them. Loading goes through
 * RecordPresenter: reload asks it to query, and results come back as QueryPlayRecordEvent on the
 * event bus, which this object is registered on from showAt until the window's dismiss callback.
 * Delete and clear also go through the presenter, and their completion events trigger another
 * reload. setDataSource must supply a non-null request before showAt, which reads the presenter
 * without a null check. The dismiss listener is called without a check in showAt's syncing branch.
 */
package com.alnolia.pad.business.record.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.alnolia.pad.business.channel.playback.PlaybackLauncher;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.record.RecordPresenter;
import com.alnolia.pad.business.record.adapter.PlayRecordAdapter;
import com.alnolia.pad.business.record.event.ClearRecordEvent;
import com.alnolia.pad.business.record.event.DelRecordEvent;
import com.alnolia.pad.business.record.event.QueryPlayRecordEvent;
import com.alnolia.pad.business.record.po.PlayRecordPo;
import com.alnolia.pad.business.record.po.PlayRecordTitle;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.event.EventBusHelper;
import com.alnolia.pad.support.config.ChannelConstants.ChannelTable;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlayRecordPopup implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Stays null until setDataSource receives a non-null request. reload, deleteSelected and
     * clearAll skip their calls while it is null.
     */
    private RecordPresenter recordManager;
    private DismissListener dismissListener;
    private Context context;
    /**
     * Flat list of section titles and records built by groupByDay. reload sets it to null, and
     * exitEditMode then skips the adapter's check-mode exit.
     */
    private List<SelectableItem> records;

    /**
     * Tracks whether the adapter was put into check mode. Only enterEditMode and exitEditMode
     * change it.
     */
    private boolean editMode;

    private PopupWindow popupWindow;

    private ImageView arrowView;

    private RelativeLayout topLayout;
    private LinearLayout msgLayout;
    private TextView countView;
    private TextView editView;

    private LinearLayout editLayout;
    private TextView deleteView;
    private TextView clearView;

    private LinearLayout listLayout;
    private ListView listView;

    private CommonEmptyView emptyView;

    protected PlayRecordAdapter recordAdapter;

    public PlayRecordPopup(Context context) {
        this.context = context;
        initViews();
        bindListeners();
    }

    /**
     * A null request keeps any presenter created earlier.
     */
    public void setDataSource(HttpRequest dataSource) {
        if (dataSource != null) {
            recordManager = new RecordPresenter(dataSource);
        }
    }

    public void showAt(View v) {
        // While a sync is running the window is not opened. A toast is shown instead, and the
        // listener is notified as though the popup had closed.
        if (recordManager.isLoading()) {
            Toast.makeText(context, R.string.record_play_syncing, Toast.LENGTH_SHORT).show();
            dismissListener.onDismiss2();
        } else {
            // Unregistering first means each show starts from a single registration, however many
            // times showAt has run.
            EventBusHelper.unregister(PlayRecordPopup.this);
            EventBusHelper.register(PlayRecordPopup.this);
            popupWindow.setWidth((int) context.getResources().getDimension(
                    R.dimen.record_play_width));
            popupWindow.setHeight((int) context.getResources().getDimension(
                    R.dimen.record_play_height));

            // The arrow's right padding is the distance from the anchor's horizontal center to the
            // screen's right edge. For example, a 1280 px screen with the anchor at x=1000 and 80
            // px wide gives a center at 1040 and a padding of 240.
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int[] location = new int[2];
            v.getLocationOnScreen(location);

            int vwidth = v.getMeasuredWidth();
            int right = width - (location[0] + vwidth / 2);
            arrowView.setPadding(0, (int) context.getResources().getDimension(
                    R.dimen.record_play_arrow_padding_top), right, 0);
            popupWindow.showAsDropDown(v);
            // The query starts after the window opens, so the popup first shows the reset empty
            // view until the result event arrives.
            reload();
        }
    }

    public void dismiss() {
        // Dismissing a showing window also fires the OnDismissListener set in bindListeners.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        // Edit mode is left even when the window was not showing.
        if (editMode)
            exitEditMode();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.record_play_txt_edit:
            if (editMode) {
                this.exitEditMode();
            } else {
                this.enterEditMode();
            }
            break;

        case R.id.record_play_txt_delete:
            // deleteSelected reads the checked items before exitEditMode takes the adapter out of
            // check mode. The list refreshes later, when DelRecordEvent arrives.
            this.deleteSelected();
            this.exitEditMode();
            break;

        case R.id.record_play_txt_clear:
            // As with delete, edit mode ends at once, and the list reloads on ClearRecordEvent.
            this.clearAll();
            this.exitEditMode();
            break;

        default:
            break;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Section headers ignore clicks. In check mode a click toggles the row and updates the
        // delete count. Otherwise special channels start playback directly, other types open the
        // detail page, and the popup closes.
        if (!(recordAdapter.getItemAt(position) instanceof PlayRecordTitle)) {
            if (recordAdapter.isCheckMode()) {
                recordAdapter.toggleItem(position);
                refreshDeleteCount();
            } else {
                PlayRecordPo po = (PlayRecordPo) recordAdapter.getItemAt(position);
                if (ChannelTable.isSpecialChannel(po.type)) {
                    // Both branches cast the context to Activity, so the popup must be built with
                    // an Activity.
                    PlaybackLauncher.getInstance().play((Activity) context, po.toMovie());
                } else {
                    DetailFragment.launch((Activity) context, (int) po.movieid, po.type,
                            po.movietitle, po.productid, "", 0);
                }
                dismiss();
            }
        }
    }

    public void onEvent(QueryPlayRecordEvent event) {

        // Null data is shown as a query failure (state 3), and an empty list as no records (state
        // 2). The count uses the raw record total, so section headers are not counted.
        if (event.data != null) {
            if (event.data.records.size() > 0) {
                this.groupByDay(event.data.records);
                this.updateCount(event.data.records.size());
                this.showList();
            } else {
                this.showEmptyState(2);
            }
        } else {
            this.showEmptyState(3);
        }
    }

    public void onEvent(DelRecordEvent event) {
        // Deletion completes with a full reload rather than removing rows locally.
        this.reload();
    }

    public void onEvent(ClearRecordEvent event) {
        this.reload();
    }

    private void reload() {
        // The popup shows the blank empty view (state 4) until a result arrives. With no presenter
        // it stays in that state.
        records = null;
        this.showEmptyState(4);

        if (recordManager != null) {
            recordManager.queryPlayRecords();
        }
    }

    private void deleteSelected() {
        if (recordManager != null) {
            recordManager.deletePlayRecords(recordAdapter.getCheckedItems());
        }
    }

    private void clearAll() {
        if (recordManager != null) {
            recordManager.clearPlayRecords();
        }
    }

    /**
     * Splits records into today, yesterday and earlier by comparing each playtime, read as epoch
     * milliseconds, against midnight of today and of yesterday. Then it rebuilds the adapter data
     * with a header before each non-empty section.
     */
    private void groupByDay(List<PlayRecordPo> pos) {
        List<SelectableItem> today = new ArrayList<SelectableItem>();
        List<SelectableItem> yestoday = new ArrayList<SelectableItem>();
        List<SelectableItem> other = new ArrayList<SelectableItem>();
        Calendar calendar = Calendar.getInstance();
        Calendar t_today = Calendar.getInstance();
        Calendar t_yestoday = Calendar.getInstance();

        Date date = new Date();
        // This Calendar.set overload leaves seconds and milliseconds from the current time, hence
        // the zeroing below. DATE minus 1 on the first of a month rolls back to the previous
        // month's last day because Calendar is lenient by default.
        t_today.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), 0, 0);
        t_yestoday.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE) - 1, 0, 0);
        // day boundaries start exactly at midnight
        t_today.set(Calendar.SECOND, 0);
        t_today.set(Calendar.MILLISECOND, 0);
        t_yestoday.set(Calendar.SECOND, 0);
        t_yestoday.set(Calendar.MILLISECOND, 0);

        for (PlayRecordPo po : pos) {
            // One Date and one Calendar are reused for every record instead of allocating per
            // item.
            date.setTime(po.playtime);
            calendar.setTime(date);

            // before() is strict: a playtime exactly at yesterday's midnight counts as yesterday,
            // and exactly at today's midnight as today. Timestamps later than now also land in
            // today.
            if (calendar.before(t_yestoday)) {
                other.add(po);
            } else if (calendar.before(t_today)) {
                yestoday.add(po);
            } else {
                today.add(po);
            }
        }

        // Holds only the headers, so the first one can be recolored after all sections are known.
        List<SelectableItem> titles = new ArrayList<SelectableItem>();
        records = new ArrayList<SelectableItem>();

        // Sections are appended in the order today, yesterday, earlier. Each header comes right
        // before its records, and an empty section gets no header.
        if (today.size() > 0) {
            PlayRecordTitle title = new PlayRecordTitle("今天");
            title.color = R.color.record_play_color_black;
            titles.add(title);
            records.add(title);
            records.addAll(today);
        }

        if (yestoday.size() > 0) {
            PlayRecordTitle title = new PlayRecordTitle("昨天");
            title.color = R.color.record_play_color_black;
            titles.add(title);
            records.add(title);
            records.addAll(yestoday);
        }

        if (other.size() > 0) {
            PlayRecordTitle title = new PlayRecordTitle("更早");
            title.color = R.color.record_play_color_black;
            titles.add(title);
            records.add(title);
            records.addAll(other);
        }

        // The first header turns blue only when two or more sections exist. A lone section keeps
        // its black header.
        if (titles.size() > 1) {
            ((PlayRecordTitle) titles.get(0)).color = R.color.record_play_color_blue;
        }

        // 设置展示layout
        recordAdapter.setData(records);
        // Registers the row views for the two item kinds in the list: PlayRecordTitleHView for
        // headers and PlayRecordHView for records.
        recordAdapter.registerViewTypes(PlayRecordTitleHView.class, PlayRecordHView.class);
        recordAdapter.notifyDataSetChanged();

    }

    private void initViews() {
        editMode = false;

        // The content is inflated once per popup instance. The window size is set later, in
        // showAt.
        View view = LayoutInflater.from(context).inflate(R.layout.record_play, null);

        arrowView = (ImageView) view.findViewById(R.id.record_play_img_arrow);
        topLayout = (RelativeLayout) view.findViewById(R.id.record_play_lin_top);
        msgLayout = (LinearLayout) view.findViewById(R.id.record_play_lin_msg);
        countView = (TextView) view.findViewById(R.id.record_play_txt_count);
        editView = (TextView) view.findViewById(R.id.record_play_txt_edit);
        editLayout = (LinearLayout) view.findViewById(R.id.record_play_lin_edit);
        deleteView = (TextView) view.findViewById(R.id.record_play_txt_delete);
        clearView = (TextView) view.findViewById(R.id.record_play_txt_clear);
        listLayout = (LinearLayout) view.findViewById(R.id.record_play_lin_lst);
        listView = (ListView) view.findViewById(R.id.record_play_lst);
        emptyView = (CommonEmptyView) view.findViewById(R.id.record_play_empty_view);

        emptyView.setSize(context.getResources().getDimensionPixelSize(
                R.dimen.record_play_emptyview_width), context.getResources()
                .getDimensionPixelSize(R.dimen.record_play_emptyview_height));

        popupWindow = new PopupWindow(context);
        // 设置背景，否则外部点击不能消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置可以获取焦点
        popupWindow.setFocusable(true);
        // 设置可以触摸
        popupWindow.setTouchable(true);
        // 设置可以在外部点击消失
        popupWindow.setOutsideTouchable(true);
        // 设置内容视图
        popupWindow.setContentView(view);

        // 记录list
        recordAdapter = new PlayRecordAdapter(context);
        listView.setAdapter(recordAdapter);

        // The delete button starts disabled, showing a count of 0.
        this.updateDeleteButton(0);
        emptyView.setBottomText("");
        emptyView.setRefreshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view's refresh button re-runs the same query path as opening the
                // popup.
                PlayRecordPopup.this.reload();
            }
        });
    }

    private void bindListeners() {
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // This runs however the window closes, including outside touches. It notifies the
                // caller, leaves edit mode and stops event delivery until the next showAt.
                if (dismissListener != null)
                    dismissListener.onDismiss2();
                exitEditMode();
                EventBusHelper.unregister(PlayRecordPopup.this);
            }
        });
    }

    private void enterEditMode() {
        editMode = true;
        editView.setText(R.string.record_play_txt_cancel);
        msgLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);

        // editMode and the adapter's check mode are switched together. The header's count line is
        // swapped for the delete and clear buttons.
        recordAdapter.enterCheckMode();
    }

    private void exitEditMode() {
        editMode = false;
        editView.setText(R.string.record_play_txt_edit);
        editLayout.setVisibility(View.GONE);
        msgLayout.setVisibility(View.VISIBLE);

        // The adapter leaves check mode only when a record list exists. It may still be set from
        // an earlier load, since only reload clears it.
        if (records != null) {
            recordAdapter.exitCheckMode();
        }

        // Every exit resets the delete button to disabled with a zero count.
        this.updateDeleteButton(0);
    }

    private void showList() {
        emptyView.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every state hides the header and the list and shows the empty view. States 1 to 3 reset it
     * and show a notice with their own texts. State 4 only resets it, and any other value leaves
     * its contents unchanged.
     */
    private void showEmptyState(int state) {
        topLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        switch (state) {
        case 1: // network error
            emptyView.reset();
            emptyView.showNotice();
            emptyView.setTopText(R.string.net_error_top_empty_notice);
            emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
            break;
        case 2: // no records
            emptyView.reset();
            emptyView.showNotice();
            emptyView.setTopText(R.string.record_play_emptyview_msg_nodata);
            emptyView.setBottomText("");
            break;
        case 3: // query failed
            emptyView.reset();
            emptyView.showNotice();
            emptyView.setTopText(R.string.record_play_emptyview_msg_error_top);
            emptyView.setBottomText(R.string.record_play_emptyview_msg_error_bottom);
            break;
        case 4: // reloading
            emptyView.reset();
            break;
        default:
            break;
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void updateCount(int count) {
        // The color span covers the characters from index 1 to the number of digits plus 1. For
        // example, a count of 12 colors characters 1 and 2, so the resource text must put the
        // number right after its first character.
        String str = String.format(context.getResources().getString(R.string.record_play_txt_count),
                count);
        SpannableString commentClickSpan = new SpannableString(str);
        commentClickSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                R.color.record_play_color_black)), 1, ("" + count).length() + 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        countView.setText(commentClickSpan);
    }

    private void refreshDeleteCount() {
        updateDeleteButton(recordAdapter.getCheckedItems().size());
    }

    private void updateDeleteButton(int count) {
        String str = String.format(context.getResources().getString(R.string.record_play_txt_delete),
                count);
        // Delete is enabled only when at least one item is checked.
        boolean enabled = count == 0 ? false : true;
        deleteView.setEnabled(enabled);
        deleteView.setText(str);
    }

    /**
     * Called when the window closes, and also when showAt declines to open because a sync is
     * running.
     */
    public interface DismissListener {
        public void onDismiss2();
    }

}
