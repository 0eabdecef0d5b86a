/*
 * Adds check mode to HolderAdapter. The checked flag lives on each SelectableItem, and every
 * change ends in notifyDataSetChanged so that visible cells are rebound and pick up the new state.
 * An optional listener hears each change of mode.
 */
package com.alnolia.pad.framework.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.pad.business.download.DownloadHeaderAdapter;
import com.alnolia.pad.framework.data.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A HolderAdapter whose items can be checked: in check mode each cell shows its item's checked
 * state; the checked state is kept on the items.
 */
public class BaseListAdapter extends HolderAdapter {

    private boolean checkMode;
    private DownloadHeaderAdapter.CheckModeListener checkModeListener;

    public BaseListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused cells keep their old checked look, so both the item's flag and the mode are
        // pushed on every bind. Cells that are not a BaseMultiChoiceHolderView are left as built.
        View view = super.getView(position, convertView, parent);
        if (view instanceof BaseMultiChoiceHolderView) {
            BaseMultiChoiceHolderView holderView = (BaseMultiChoiceHolderView) view;
            holderView.setChecked(getItemAt(position).isChecked());
            holderView.onCheckModeChange(checkMode);
        }
        return view;
    }

    public void setCheckModeListener(DownloadHeaderAdapter.CheckModeListener listener) {
        this.checkModeListener = listener;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void enterCheckMode() {
        setCheckMode(true);
    }

    /** Leaving check mode unchecks every item. */
    public void exitCheckMode() {
        // The mode change and its listener come first, then every item is unchecked, so the list
        // is redrawn twice.
        setCheckMode(false);
        uncheckAll();
    }

    private void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        // The listener is told before the redraw; with no listener, only the redraw happens.
        if (checkModeListener != null) {
            checkModeListener.onCheckModeChanged(checkMode);
        }
        notifyDataSetChanged();
    }

    public void toggleItem(int position) {
        SelectableItem item = getItemAt(position);
        // Only the item's flag flips; the cell shows the change after the redraw that follows.
        item.setChecked(!item.isChecked());
        notifyDataSetChanged();
    }

    public void checkAll() {
        setAllChecked(true);
    }

    public void uncheckAll() {
        setAllChecked(false);
    }

    private void setAllChecked(boolean checked) {
        // A null list changes nothing but still triggers a redraw.
        if (dataList != null) {
            for (SelectableItem item : dataList) {
                item.setChecked(checked);
            }
        }
        notifyDataSetChanged();
    }

    /** The checked items, in list order. */
    public List<SelectableItem> getCheckedItems() {
        // A new list on each call, holding the same item objects in list order.
        List<SelectableItem> checked = new ArrayList<SelectableItem>();
        if (dataList != null) {
            for (SelectableItem item : dataList) {
                if (item.isChecked()) {
                    checked.add(item);
                }
            }
        }
        return checked;
    }
}
