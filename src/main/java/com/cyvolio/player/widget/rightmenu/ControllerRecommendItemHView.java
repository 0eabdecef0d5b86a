/*
 * Renders one recommended movie as a row of the recommend list. The child views are found once in
 * initChildView, and each bindData call then fills them with the item's checked state, poster
 * image, title and score.
 */
package com.cyvolio.player.widget.rightmenu;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.view.BaseHolderView;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.widget.rightmenu.data.PlayerMoviePo;

public class ControllerRecommendItemHView extends BaseHolderView {

	View posterLayout;
	ImageView posterView;
	TextView titleView;
	TextView scoreView;

	public ControllerRecommendItemHView(Context context) {
		super(context, R.layout.player_controller_recommend_item_layout);
	}

	@Override
	protected void bindData(SelectableItem data, int pos) {
		if (data != null) {
			// The cast requires every item bound to this view to be a PlayerMoviePo; any other
			// SelectableItem throws ClassCastException.
			PlayerMoviePo item = (PlayerMoviePo) data;
			posterLayout.setSelected(item.isChecked());
			ImageLoaderHolder.getImageLoader().displayImage(item.posterUrl, posterView);
			String title = item.title;
			// A null title is replaced by an empty string before it reaches Html.fromHtml. The
			// title is parsed as HTML, so tags in it change how it looks instead of appearing as
			// text.
			title = TextUtils.isEmpty(title) ? "" : title;
			titleView.setText(Html.fromHtml(title));
			scoreView.setText(item.score);
		}
	}

	@Override
	public void initChildView(View playeRecommendItem) {
		posterLayout = playeRecommendItem.findViewById(R.id.player_right_controller_recommend_item_iv_rl);
		posterView = (ImageView) playeRecommendItem.findViewById(R.id.player_right_controller_recommend_item_iv);
		titleView = (TextView) playeRecommendItem.findViewById(R.id.player_right_controller_recommend_item_tv_moviename);
		scoreView = (TextView) playeRecommendItem.findViewById(R.id.player_right_controller_recommend_item_tv_moviescore);
	}
}
