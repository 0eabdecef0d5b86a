/*
 * Section header row in the play-history list, showing a PlayRecordTitle's text in the color
 * resource stored on it. initChildView caches the text view, and bindData applies both the title
 * and its color.
 */
package com.alnolia.pad.business.record.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnolia.pad.business.record.po.PlayRecordTitle;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.view.BaseHolderView;
import com.cyvolio.kankan.pad.R;

public class PlayRecordTitleHView extends BaseHolderView {

    protected TextView titleView;

    public PlayRecordTitleHView(Context context) {
        super(context, R.layout.record_play_item_title);
    }

    @Override
    protected void bindData(SelectableItem data, int position) {
        // The cast is unchecked, so only PlayRecordTitle items may be bound. Their color must be a
        // color resource id, as groupByDay sets it.
        PlayRecordTitle title = (PlayRecordTitle) data;
        titleView.setText(title.title);
        titleView.setTextColor(getResources().getColorStateList(title.color));
    }

    @Override
    public void initChildView(View layout) {
        titleView = (TextView) layout.findViewById(R.id.record_play_item_title_txt_name);
    }

}
