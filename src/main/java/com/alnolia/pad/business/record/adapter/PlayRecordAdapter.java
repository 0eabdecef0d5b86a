/*
 * Drives a list that mixes section headers (PlayRecordTitle) with selectable record rows.
 * getItemViewType tells the two apart by runtime class, and checkAll and uncheckAll set the
 * checked flag on rows only, leaving headers untouched, then redraw the whole list.
 */
package com.alnolia.pad.business.record.adapter;

import android.content.Context;

import com.alnolia.pad.business.record.po.PlayRecordTitle;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.view.BaseListAdapter;

public class PlayRecordAdapter extends BaseListAdapter {
    private final int titleViewType = 0;
    private final int itemViewType = 1;

    public PlayRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a PlayRecordTitle, whatever its class, gets view type 1.
        return getItemAt(position) instanceof PlayRecordTitle ? titleViewType : itemViewType;
    }

    @Override
    public void checkAll() {
        for (SelectableItem item : dataList) {
            if (!(item instanceof PlayRecordTitle)) {
                item.setChecked(true);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void uncheckAll() {
        for (SelectableItem item : dataList) {
            if (!(item instanceof PlayRecordTitle)) {
                item.setChecked(false);
            }
        }
        this.notifyDataSetChanged();
    }
}
