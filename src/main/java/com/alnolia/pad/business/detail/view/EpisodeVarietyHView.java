/*
 * Episode list cell inflated from episode_list_variety_item: it shows the EpisodePo title on a
 * checkbox, uses the item's selection for the checked marker and the selected state, and sets the
 * checked state from handlePlayRecord.
 */
package com.alnolia.pad.business.detail.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.cyvolio.kankan.pad.R;

public class EpisodeVarietyHView extends EpisodeHolderView{
	CheckBox checkBox;
	View checkedIcon;
	
	public EpisodeVarietyHView(Context context) {
		super(context, R.layout.episode_list_variety_item);
	}

	@Override
	public void initChildView(View view) {
		checkBox=(CheckBox) view.findViewById(R.id.button);
		checkedIcon=view.findViewById(R.id.iv_checked);
	}

	@Override
	protected void bindData(SelectableItem data, int position) {
		EpisodePo epoPo=(EpisodePo)data;
		// Unlike EpisodeItemHView, this cell always uses the title rather than the label and has
		// no preview image.
		checkBox.setText(epoPo.title);
		checkedIcon.setVisibility(epoPo.isChecked() ? View.VISIBLE : View.GONE);
		checkBox.setSelected(epoPo.isChecked());
	}
	
	@Override
	public void handlePlayRecord(boolean hasCreate) {
	 if (hasCreate) {
	   checkBox.setChecked(true);
	 } else {
	  checkBox.setChecked(false);
	 }
	}

}
