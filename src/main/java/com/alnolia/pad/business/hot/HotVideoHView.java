/*
 * Binds one row of the hot video list. HolderAdapter creates it by class, initChildView looks up
 * the poster and title views, and bindData fills them. The poster's selected state mirrors the
 * item's checked flag, which HotVideoFragment sets and clears.
 */
package com.alnolia.pad.business.hot;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.business.hot.po.HotVideoPo;
import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.view.BaseHolderView;
import com.cyvolio.kankan.pad.R;

public class HotVideoHView extends BaseHolderView {

	ImageView posterView;
	TextView titleView;

	public HotVideoHView(Context context) {

		super(context, R.layout.hot_video_list_item);
	}

	@Override
	protected void bindData(SelectableItem po, int position) {

		if (po != null) {

			// The cast assumes the adapter supplies only HotVideoPo items, as HotVideoFragment
			// does.
			HotVideoPo item = (HotVideoPo) po;

			ImageLoaderHolder.getImageLoader().displayImage(item.img, posterView);
			titleView.setText(item.title);

			if(item.isChecked()){
				posterView.setSelected(true);
			} else {
				posterView.setSelected(false);
			}
		}
	}

	@Override
	public void initChildView(View child) {

		posterView = (ImageView) child.findViewById(R.id.iv_poster);
		titleView = (TextView) child.findViewById(R.id.tv_title);
	}
}
