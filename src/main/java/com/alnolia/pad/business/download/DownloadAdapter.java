/*
 * Wraps the download fragment's task adapter for a sticky-header grid, forwarding most list calls
 * to it while adding two section headers and a check mode. Items in state 3 fall under the second
 * header and all others under the first. Check marks live on the SelectableItem objects
 * themselves, so checking here changes the source's items. Every change notifies observers
 * registered on this adapter, not on the source. setSourceAdapter must run before any call except
 * getCount, since the rest dereference the source directly.
 */
package com.alnolia.pad.business.download;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.pad.business.download.manager.DownloadGroupPo;
import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.business.download.view.ADownloadItemView;
import com.alnolia.pad.business.download.view.HeaderView;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.support.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter implements StickyGridHeadersSimpleAdapter {

    BaseDownloadTasksFragment.TaskAdapter sourceAdapter;
    /**
     * Index 0 holds the in-progress title and index 1 the downloaded title, matching the ids
     * getHeaderId returns.
     */
    List<String> headerTitles = new ArrayList<String>();
    private boolean checkMode = false;
    /**
     * Observers attached to this adapter are notified through this object, independent of the
     * source adapter's own observers.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private OnCheckModeChangedListener checkModeListener;
    private Context context;

    DownloadAdapter(Context context) {

        this.context = context;
    }

    public void setSourceAdapter(BaseDownloadTasksFragment.TaskAdapter sourceAdapter) {
        this.sourceAdapter = sourceAdapter;

        // Clearing first keeps repeated calls from growing the list past two titles.
        headerTitles.clear();
        headerTitles.add("进行中");
        headerTitles.add("已下载");
    }

    public void setCheckModeListener(OnCheckModeChangedListener checkModeListener) {
        this.checkModeListener = checkModeListener;
    }

    public void notifyDataChanged() {
        dataSetObservable.notifyChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return sourceAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return sourceAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws IllegalStateException when the same observer registers twice;
        // that case is swallowed here.
        try {
            dataSetObservable.registerObserver(observer);
        } catch (Exception e) {
            // 此处其实可能会抛异常
        }

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Unlike registration, unregistering an observer that was never registered throws.
        dataSetObservable.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        // Only this method tolerates a missing source, reporting zero items.
        return sourceAdapter == null ? 0 : sourceAdapter.getCount();
    }

    public SelectableItem getItemPo(int position) {

        // The cast requires every source item to be a SelectableItem.
        return (SelectableItem) sourceAdapter.getItem(position);
    }

    @Override
    public Object getItem(int position) {

        return getItemPo(position);
    }

    @Override
    public long getItemId(int position) {
        return sourceAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return sourceAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 要传递一下当前的checkMode
        if (convertView instanceof ADownloadItemView) {
            ((ADownloadItemView) convertView).onCheckModeChange(checkMode);
        }
        // A recycled item view learns the current check mode before the source rebinds it; views
        // the source creates fresh are not told here.
        return sourceAdapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return sourceAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return sourceAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return sourceAdapter.isEmpty();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderView view;
        if (null == convertView) {
            view = new HeaderView(context);
        } else {
            view = (HeaderView) convertView;
        }
        // The header id doubles as the index into headerTitles, so it must stay 0 or 1.
        view.setHeaderText(headerTitles.get((int) getHeaderId(position)));
        return view;
    }

    @Override
    public long getHeaderId(int position) {

        int taskState;
        SelectableItem po = getItemPo(position);
        if (po instanceof DownloadGroupPo) {
            final DownloadGroupPo itemPo = (DownloadGroupPo) po;
            taskState = itemPo.mState;
        } else if (po instanceof DownloadTaskPo) {
            final DownloadTaskPo itemPo = (DownloadTaskPo) po;
            // If reading the task's state throws, the item falls back to state 4 and so to the
            // first header.
            try {
                taskState = itemPo.mTaskInfo.state;
            } catch (Exception e) {
                e.printStackTrace();
                taskState = 4;
            }
        } else {
            // Any other item type, null included, also takes state 4; for example, state 3 yields
            // id 1 and state 4 yields id 0.
            taskState = 4;
        }
        // state 3 goes under the second header, everything else under the first
        return taskState == 3 ? 1 : 0;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    /**
     * Each single check or uncheck triggers its own redraw.
     */
    public void checkItem(int position) {
        getItemPo(position).setChecked(true);
        notifyDataChanged();
    }

    public boolean isItemChecked(int position) {
        return getItemPo(position).isChecked();
    }

    public void uncheckItem(int position) {
        getItemPo(position).setChecked(false);
        notifyDataChanged();
    }

    public void toggleItem(int position) {
        if (isItemChecked(position)) {
            uncheckItem(position);
        } else {
            checkItem(position);
        }
    }

    /**
     * Passing false lets a caller batch further changes before one redraw; null items are skipped.
     */
    public void checkAll(boolean notify) {
        for (SelectableItem po : sourceAdapter.items) {
            if (null == po) {
                continue;
            }
            po.setChecked(true);
        }
        if (notify) {
            notifyDataChanged();
        }
    }

    public void uncheckAll() {
        for (SelectableItem po : sourceAdapter.items) {
            if (null == po) {
                continue;
            }
            po.setChecked(false);
        }
        notifyDataChanged();
    }

    /**
     * Observers redraw in check mode before the listener hears of the change.
     */
    public void enterCheckMode() {
        checkMode = true;
        notifyDataChanged();
        if (null != checkModeListener) {
            checkModeListener.onCheckModeChanged(checkMode);
        }
    }

    /**
     * uncheckAll clears every mark and notifies, so leaving check mode discards the selection
     * before the listener is told.
     */
    public void exitCheckMode() {
        checkMode = false;
        uncheckAll();

        if (null != checkModeListener) {
            checkModeListener.onCheckModeChanged(checkMode);
        }
    }

    /**
     * Returns a new list in source order, skipping null entries; it is empty when nothing is
     * checked.
     */
    public List<SelectableItem> getCheckedItems() {
        List<SelectableItem> checkedItems = new ArrayList<SelectableItem>();
        for (SelectableItem po : sourceAdapter.items) {
            if (null == po) {
                continue;
            }
            if (po.isChecked()) {
                checkedItems.add(po);
            }
        }
        return checkedItems;
    }

    /**
     * Receives the new mode after each enter or exit.
     */
    public interface OnCheckModeChangedListener {
        public void onCheckModeChanged(boolean newMode);
    }
}
