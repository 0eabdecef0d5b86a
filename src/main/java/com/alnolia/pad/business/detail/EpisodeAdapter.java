/*
 * Renders episode rows and marks each row as played in one of two ways. If setSelectedIds has
 * supplied a list of id strings, a row is marked when its first part's id is in that list. Until
 * then, a row is marked when its episode index equals a single current index. Callers change this
 * state through setSelectedIds, setCurrentIndex and updateCheckedState, and getView reads it for
 * every row.
 */
package com.alnolia.pad.business.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.pad.business.detail.view.EpisodeHolderView;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends com.alnolia.pad.framework.view.BaseListAdapter {
	
	/**
	 * -1 is the value before any call to setCurrentIndex.
	 */
	private int currentIndex = -1;

	public EpisodeAdapter(Context context) {
		super(context);
	}
	
	public void setSelectedIds(List<String> selectedIds) {
		this.selectedIds = selectedIds;
		// The flag is never cleared once set, so from then on getView ignores currentIndex.
		useSelectedIds = true;
	}
	
	private boolean useSelectedIds;
	private List<String> selectedIds = new ArrayList<String>();
	
	

	public void setCurrentIndex(int currentIndex) {
		// Skips the list refresh when the index has not changed.
		if(this.currentIndex != currentIndex) {
			this.currentIndex = currentIndex;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EpisodeHolderView view = (EpisodeHolderView) super.getView(position, convertView, parent);
		EpisodePo episode = (EpisodePo) getItemAt(position);
		if(useSelectedIds) {
			view.handlePlayRecord(isInPlayRecord(episode));
		}else {
			view.handlePlayRecord(episode.index == currentIndex);
		}
		return view;
	}
	
	private boolean isInPlayRecord(EpisodePo episode) {
		for(String selectedId : selectedIds) {
			// Ids are compared as strings, so parts[0].id is turned into text with + "". Every
			// episode needs at least one part here.
			if (selectedId.equals(episode.parts[0].id + "")) {
				return true;
			}
		}
		return false;
	}

	public void updateCheckedState() {
		for (SelectableItem equipment : dataList) {
			((EpisodePo) equipment).setChecked(selectedIds.contains(((EpisodePo) equipment).parts[0].id + "") ? false : true);
		}
		notifyDataSetChanged();
	}
}
