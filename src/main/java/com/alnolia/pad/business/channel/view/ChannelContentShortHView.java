/*
 * Fills a compact channel cell with just a poster and a title from a MoviePo. initChildView finds
 * the two views, and bindData loads the poster through the shared image loader and sets the title
 * as plain text.
 */
package com.alnolia.pad.business.channel.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.framework.view.BaseHolderView;
import com.cyvolio.kankan.pad.R;

public class ChannelContentShortHView extends BaseHolderView {

	ImageView posterView;

	TextView titleView;

	public ChannelContentShortHView(Context context) {
		super(context, R.layout.channel_short_item);
	}

	

	@Override
	protected void bindData(SelectableItem data, int position) {

		// Any item that is not a MoviePo fails this cast with ClassCastException.
		MoviePo videoObject = (MoviePo) data;
		ImageLoaderHolder.getImageLoader().displayImage(videoObject.getPosterUrl(),
				posterView);
		// Unlike the full cell, the title here is not parsed as HTML.
		titleView.setText(videoObject.title);

	}

	@Override
	public void initChildView(View convertView) {
		posterView = (ImageView) convertView.findViewById(R.id.poster);
		titleView = (TextView) convertView.findViewById(R.id.title);
	}

}
