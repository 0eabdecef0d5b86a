/*
 * Adapter for the play-record list, which mixes section headers (PlayRecordTitle) with selectable
 * record rows. Headers report view type 0 and records report type 1. The bulk check and uncheck
 * operations skip headers, so only real records can become checked, and each one redraws the list
 * afterwards.
 */
package com.alnolia.pad.business.record.adapter;

import android.content.Context;

import com.alnolia.pad.business.record.po.PlayRecordTitle;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.view.BaseListAdapter;

public class PlayRecordListAdapter extends BaseListAdapter {

    private final int titleViewType = 0;
    private final int itemViewType = 1;

    public PlayRecordListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position) instanceof PlayRecordTitle ? titleViewType : itemViewType;
    }

    @Override
    public void checkAll() {
        // dataList holds headers and records together, so the instanceof test leaves headers
        // unchanged. uncheckAll below uses the same test.
        for (SelectableItem po: dataList) {
            if (!(po instanceof PlayRecordTitle)) {
                po.setChecked(true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void uncheckAll() {
        for (SelectableItem po: dataList) {
            if (!(po instanceof PlayRecordTitle)) {
                po.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

}
