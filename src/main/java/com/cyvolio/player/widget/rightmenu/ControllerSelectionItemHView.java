/*
 * Renders one row of the episode list in one of two layouts: single-line shows only the title, and
 * any other style shows a title plus an optional date line. ControllerRightMenusView calls the
 * three-argument bindData; the framework's two-argument bindData does nothing.
 */
package com.cyvolio.player.widget.rightmenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.view.BaseHolderView;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.data.EpisodeCursor;

public class ControllerSelectionItemHView extends BaseHolderView {

	public static final int EPISODE_SELECTION_ITEM_STYLE_SINGLELINE = 0;
	/**
	 * These values match the selectionStyle values that ControllerRightMenusView passes in.
	 */
	public static final int EPISODE_SELECTION_ITEM_STYLE_MUTILLINE = 1;

	TextView normalTitle;
	TextView chapterTitle;
	TextView chapterTime;
	View chapterLayout;

	public ControllerSelectionItemHView(Context context) {
		super(context, R.layout.player_controller_selection_item_layout);
	}

	@Override
	public void initChildView(View root) {
		normalTitle = (TextView) root.findViewById(R.id.player_right_controller_selection_item_tv_normal);
		chapterTitle = (TextView) root.findViewById(R.id.player_right_controller_selection_item_tv_capter_title);
		chapterTime = (TextView) root.findViewById(R.id.player_right_controller_selection_item_tv_capter_time);
		chapterLayout = root.findViewById(R.id.player_right_controller_selection_item_capter);
	}

	@Override
	protected void bindData(SelectableItem data, int pos) {
	}
	
	public void bindData(EpisodeCursor c, boolean selected, int style) {
		String title = c.getEpisodeTitle();
		String chapter = c.getEpisodeDate();

		// Style 0 selects single-line and every other value falls to the multi-line default. The
		// selected flag is put on the title view in one layout and on the chapter container in the
		// other.
		switch (style) {
		case EPISODE_SELECTION_ITEM_STYLE_SINGLELINE:
			normalTitle.setVisibility(View.VISIBLE);
			chapterLayout.setVisibility(View.GONE);

			normalTitle.setText(title);
			normalTitle.setSelected(selected);
			break;

		default:
			normalTitle.setVisibility(View.GONE);
			chapterLayout.setVisibility(View.VISIBLE);

			chapterTitle.setText(title);
			chapterLayout.setSelected(selected);
			// A null or empty date hides the date line, so the title is not followed by a blank
			// row.
			if (TextUtils.isEmpty(chapter)) {
				chapterTime.setVisibility(View.GONE);
			} else {
				chapterTime.setVisibility(View.VISIBLE);
				chapterTime.setText(chapter);
			}
			break;
		}
	}
}
