/*
 * Binds an EpisodePo to a cell inflated from episode_list_item. initChildView looks up the
 * checkbox, preview image and checked marker once, and bindData then sets text, visibility and
 * selection from the item for each position.
 */
package com.alnolia.pad.business.detail.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.support.network.StringUtils;
import com.cyvolio.kankan.pad.R;

public class EpisodeItemHView extends EpisodeHolderView {

	CheckBox checkBox;
	ImageView previewImage;
	View checkedIcon;
	
	public EpisodeItemHView(Context context) {
		super(context, R.layout.episode_list_item);
	}

	@Override
	public void initChildView(View view) {
		checkBox=(CheckBox) view.findViewById(R.id.button);
		previewImage=(ImageView) view.findViewById(R.id.preview);
		checkedIcon=view.findViewById(R.id.iv_checked);
	}

	@Override
	protected void bindData(SelectableItem data, int position) {
		EpisodePo epoPo=(EpisodePo)data;
        // An episode with no label shows the preview image instead, and the checkbox's text is
        // left as it was.
        if(StringUtils.isEmpty(epoPo.label)) {
            previewImage.setVisibility(View.VISIBLE);
        } else {
            previewImage.setVisibility(View.GONE);
            checkBox.setText(epoPo.label);
        }
        
        // Selection state drives both the marker's visibility and the checkbox's selected state,
        // while handlePlayRecord drives its checked state separately.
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
