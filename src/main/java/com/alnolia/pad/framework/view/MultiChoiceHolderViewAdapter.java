/*
 * Adds a check mode on top of the holder adapter: rows whose holder is a BaseMultiChoiceHolderView
 * get their checked flag from the item and are told whether check mode is on. Every check or
 * uncheck call changes the item and then calls notifyDataSetChanged so visible rows redraw.
 * Entering or leaving check mode tells the optional listener before the refresh.
 */
package com.alnolia.pad.framework.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.pad.business.download.DownloadAdapter.OnCheckModeChangedListener;
import com.alnolia.pad.framework.data.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a check mode on top of HolderViewAdapter; the checked state lives on each SelectableItem, not in
 * the adapter.
 */
public class MultiChoiceHolderViewAdapter extends HolderViewAdapter {

	private boolean checkMode = false;
	OnCheckModeChangedListener checkModeListener;

	public MultiChoiceHolderViewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolderView holderView = (BaseHolderView) super.getView(position, convertView, parent);
		if (holderView instanceof BaseMultiChoiceHolderView) {
			BaseMultiChoiceHolderView multiChoiceHolderView = (BaseMultiChoiceHolderView) holderView;
			// Both values are applied on every bind because a recycled holder still shows the
			// state of the row it last displayed.
			multiChoiceHolderView.setChecked(getPo(position).isChecked());
			multiChoiceHolderView.onCheckModeChange(checkMode);
		}

		return holderView;
	}

	public boolean isCheckMode() {
		return checkMode;
	}

	/**
	 * Changes the item itself and redraws; toggleItem builds on this and uncheckItem by reading
	 * the current flag first.
	 */
	public void checkItem(int position) {
		getPo(position).setChecked(true);
		notifyDataSetChanged();
	}

	public boolean isItemChecked(int position) {
		return getPo(position).isChecked();
	}

	public void uncheckItem(int position) {
		getPo(position).setChecked(false);
		notifyDataSetChanged();
	}

	public void toggleItem(int position) {
		if (isItemChecked(position)) {
			uncheckItem(position);
		} else {
			checkItem(position);
		}
	}

	/**
	 * checkAll, uncheckAll and getCheckedItems loop over items directly, so setItems must have
	 * been given a non-null list first.
	 */
	public void checkAll() {
		for (SelectableItem po : items) {
			po.setChecked(true);
		}

		notifyDataSetChanged();
	}

	public void uncheckAll() {
		for (SelectableItem po : items) {
			po.setChecked(false);
		}

		notifyDataSetChanged();
	}

	public void enterCheckMode() {
		checkMode = true;
		if (null != checkModeListener) {
			checkModeListener.onCheckModeChanged(checkMode);
		}
		notifyDataSetChanged();
	}

	public void exitCheckMode() {
		checkMode = false;
		if (null != checkModeListener) {
			checkModeListener.onCheckModeChanged(checkMode);
		}
		// uncheckAll clears every item's flag and also triggers the refresh, so leaving check mode
		// redraws all rows unchecked.
		uncheckAll();
	}

	/**
	 * Keeps list order; the returned list is new but holds the same item objects, so changing one
	 * changes the adapter's data.
	 */
	public List<SelectableItem> getCheckedItems() {
		List<SelectableItem> checkedItems = new ArrayList<SelectableItem>();
		for (SelectableItem po : items) {
			if (po.isChecked()) {
				checkedItems.add(po);
			}
		}
		return checkedItems;
	}

	public void setCheckModeListener(OnCheckModeChangedListener checkModeListener) {
		this.checkModeListener = checkModeListener;
	}
}
