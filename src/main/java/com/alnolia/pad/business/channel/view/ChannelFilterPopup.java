/*
 * Builds a drop-down of filter rows, each a ChannelFilterLineView of radio buttons, and records
 * the choice for each row in the caller's selectedPositions list. Each added row takes the next id
 * from nextId, and that id is the row's index into the list; each button's id is its option index.
 * A click writes the option index into the list in place and then calls the listener. So
 * setListener must come before the user can click, and the list needs one non-null entry per added
 * row.
 */
package com.alnolia.pad.business.channel.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvolio.kankan.pad.R;

import java.util.List;

/**
 * 过滤器弹出层 
 */
public class ChannelFilterPopup {
	
	private PopupWindow popupWindow;
	
	private View contentView;
	
	/**
	 * The list passed in is kept as is and returned by getSelectedPositions, so the caller sees
	 * every change made here.
	 */
	private List<Integer> selectedPositions;
	
	private Context context;
	
	private SelectionListener listener;
	
	/**
	 * Counts only rows that were actually added; a row skipped for empty items takes no id.
	 */
	private int nextId = 0;
	
	private int[] indexes = null;

	public ChannelFilterPopup(Context context, List<Integer> selectedPositions) {
		this.context = context;
		this.selectedPositions = selectedPositions;
		initPopup();
	}
	
	public void initPopup() {
		contentView = View.inflate(context, R.layout.channel_pop, null);
		int width = (int) context.getResources().getDimension(R.dimen.channel_frgament_pop_window_width);
		// The width comes from a dimension resource, and the height wraps the rows.
		popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		popupWindow.setFocusable(true);
		popupWindow.update();
	}
	
	
	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}
	
	public void show(View parent, int xoff, int yoff) {
		popupWindow.showAsDropDown(parent, xoff, yoff);
	}
	
	/**
	 * 添加一行过滤,添加一次调用一次
	 * @param items 分类项目
	 * @param title 分类名
	 */
	public void addFilterRow(List<String> items, String title) {
		
		// Null or empty items return before nextId advances, so any later row gets a lower id.
		// With filters A, an empty B and C, row C reads and writes index 1.
		if (items == null || items.size() == 0) {
			return;
		}
		
		LinearLayout navigation = (LinearLayout) contentView.findViewById(R.id.navigation);
		final ChannelFilterLineView filterLineView= new ChannelFilterLineView(context);
		filterLineView.setId(nextId++);
		// A row with only one option is still built and numbered, but it is hidden.
		if (items.size() == 1) {
			filterLineView.setVisibility(View.GONE);
		}
		filterLineView.setTitle(title);
		for (int j = 0; j < items.size(); j++) {
			final RadioButton itemRadioButton = (RadioButton) View.inflate(context, R.layout.channel_pop_item_rb, null);
			filterLineView.addView(itemRadioButton);
			int width =  (int) context.getResources().getDimension(R.dimen.channel_fragment_filter_radio_btn_width);
			int height =  (int) context.getResources().getDimension(R.dimen.channel_fragment_filter_radio_btn_height);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
			itemRadioButton.setMinWidth(width);
			itemRadioButton.setLayoutParams(params);
			// Ids restart at 0 in every row, so view.getId() in onClick is the option index within
			// this row.
			itemRadioButton.setId(j);
			itemRadioButton.setText(items.get(j));					
			itemRadioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int type = filterLineView.getId();
					selectedPositions.set(type, view.getId());
					listener.onSelectionChanged();
				}
			});
			// The stored Integer is unboxed here, so the button that matches the saved position
			// starts checked.
			if (j == selectedPositions.get(filterLineView.getId())) {
				itemRadioButton.setChecked(true);
			}
		}
		
		//显示右边的箭头
		filterLineView.updateArrowVisibility();
		navigation.addView(filterLineView);		
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public interface SelectionListener {
		void onSelectionChanged();
	}
}
