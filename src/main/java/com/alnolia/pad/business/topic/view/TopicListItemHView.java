/*
 * Holder view for one topic row, built from the topic_list_item layout. initChildView finds the
 * poster image and title views and keeps them in fields, and bindData relies on those fields to
 * show a TopicPo's poster through the shared image loader and its title.
 */
package com.alnolia.pad.business.topic.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.business.topic.po.TopicPo;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.framework.view.BaseHolderView;
import com.cyvolio.kankan.pad.R;

public class TopicListItemHView extends BaseHolderView {
    ImageView posterView;
    TextView  titleView;

    public TopicListItemHView(Context context) {
        super(context, R.layout.topic_list_item);
    }

    @Override
    protected void bindData(SelectableItem dataItem, int displayPosition) {
        // A null item leaves both views as they were; a non-null item that is not a TopicPo makes
        // the cast throw ClassCastException.
        if (dataItem != null) {
            TopicPo topic = (TopicPo) dataItem;
            ImageLoaderHolder.getImageLoader().displayImage(topic.poster, posterView);
            titleView.setText(topic.title);
        }
    }

    @Override
    public void initChildView(View root) {
        posterView = (ImageView) root.findViewById(R.id.iv_poster);
        titleView = (TextView) root.findViewById(R.id.tv_title);
    }

}
