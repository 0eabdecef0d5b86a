/*
 * Fills one channel list cell from a MoviePo: the poster through the shared image loader, plus the
 * title, score, short intro and a VIP mark. initChildView looks up the child views that bindData
 * later writes into, and setChannelType decides whether the mark appears. Each optional part is
 * set to visible or gone on every bind, so a reused cell carries no leftover state from the movie
 * it showed before.
 */
package com.alnolia.pad.business.channel.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.framework.view.BaseHolderView;
import com.cyvolio.kankan.pad.R;

public class ChannelContentHView extends BaseHolderView {

	ImageView posterView;

	TextView titleView;

	TextView scoreView;

	TextView infoView;
	
	ImageView vipMarkView;

	private String channelType;
	
	public ChannelContentHView(Context context) {
		super(context, R.layout.channel_item);
	}
	

	@Override
	protected void bindData(SelectableItem data, int position) {
		// data must be a MoviePo, or this cast throws ClassCastException.
		MoviePo videoInfo = (MoviePo) data;
		ImageLoaderHolder.getImageLoader().displayImage(videoInfo.getPosterUrl(),
				posterView);
		// The title goes through Html.fromHtml, so markup or entities in it are rendered rather
		// than shown as raw text.
		titleView.setText(Html.fromHtml(videoInfo.title));
		if (videoInfo.score == null) {
			// The score view is hidden here and made visible again below. A recycled cell that hid
			// it shows it again when it later gets a score.
			scoreView.setVisibility(View.GONE);
		}else {
			scoreView.setVisibility(View.VISIBLE);
			scoreView.setText(String.valueOf(videoInfo.score));
		}
		// TextUtils.isEmpty treats null and "" alike, so both hide the intro line.
		if (TextUtils.isEmpty(videoInfo.singleIntro)) {
			infoView.setVisibility(View.GONE);
		} else {
			infoView.setVisibility(View.VISIBLE);
			infoView.setText(videoInfo.singleIntro);
		}
		// vip标识位
		if("vip".equals(channelType)){
			vipMarkView.setVisibility(View.VISIBLE);
		}else{
			vipMarkView.setVisibility(View.GONE);
		}

	}

	@Override
	public void initChildView(View convertView) {
		posterView = (ImageView) convertView.findViewById(R.id.poster);
		titleView = (TextView) convertView.findViewById(R.id.title);
		scoreView = (TextView) convertView.findViewById(R.id.score);
		infoView = (TextView) convertView.findViewById(R.id.info);
		vipMarkView = (ImageView) convertView.findViewById(R.id.vip_mark);
	}


	@Override
	public void setChannelType(String channelType) {
		// Set this before binding; the mark is only updated on the next bindData call.
		this.channelType = channelType;
	}
	
}
