/*
 * Wraps a BaseDownloadTasksFragment.TaskAdapter so a sticky-header grid can show its items in two
 * sections, split by whether an item's state is 3. Item calls are forwarded to the wrapped
 * adapter, while data-change notices go through this class's own observable, fired by
 * notifyDataChanged and by every check-state change. A check-mode flag is kept here and pushed
 * into recycled item views. The checked state itself lives on each SelectableItem, so the check
 * methods only flip item flags and notify.
 */
package com.alnolia.pad.business.download;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.pad.business.download.manager.DownloadGroupPo;
import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.business.download.view.ADownloadItemView;
import com.alnolia.pad.business.download.view.HeaderView;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.support.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownloadHeaderAdapter implements StickyGridHeadersSimpleAdapter {
	/**
	 * Null until setDataAdapter runs; only getCount guards against that, so setDataAdapter must be
	 * called before the grid asks for anything else.
	 */
	BaseDownloadTasksFragment.TaskAdapter dataAdapter;
	/**
	 * Observers registered here learn of changes only through notifyDataChanged, not from the
	 * wrapped adapter itself.
	 */
	private final DataSetObservable dataSetObservable = new DataSetObservable();
	/**
	 * Index 0 is the in-progress section and index 1 the downloaded section; getHeaderId returns
	 * these indexes.
	 */
	List<String> headerTexts = new ArrayList<String>();
	private Context context;

	private boolean checkMode = false;
	private CheckModeListener checkModeListener;
	

	public Object getItem(int position) {
		return getItemAt(position);
	}

	DownloadHeaderAdapter(Context context) {
		this.context = context;
	}

	public void setDataAdapter(BaseDownloadTasksFragment.TaskAdapter adapter) {
		dataAdapter = adapter;

		// Cleared first so repeated calls still leave exactly two header texts.
		headerTexts.clear();
		headerTexts.add("进行中");
		headerTexts.add("已下载");
	}

	public void setCheckModeListener(CheckModeListener checkModeListener) {
		this.checkModeListener = checkModeListener;
	}

	public void notifyDataChanged() {
		dataSetObservable.notifyChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return dataAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return dataAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		try {
			// Observable.registerObserver throws for a null or already-registered observer; such
			// failures are swallowed here.
			dataSetObservable.registerObserver(observer);
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	@Override
	public int getCount() {
		return dataAdapter == null ? 0 : dataAdapter.getCount();
	}

	public SelectableItem getItemAt(int position) {
		return (SelectableItem) dataAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return dataAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return dataAdapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled item view gets the current check mode before the wrapped adapter rebinds it;
		// freshly created views are not updated here.
		if (convertView instanceof ADownloadItemView) {
			ADownloadItemView checkView = (ADownloadItemView)convertView;
			checkView.onCheckModeChange(checkMode);
		}
		return dataAdapter.getView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return dataAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return dataAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return dataAdapter.isEmpty();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderView headerView = (HeaderView) (convertView != null ? convertView
				: new HeaderView(context));
		headerView
				.setHeaderText(headerTexts.get((int) getHeaderId(position)));
		return headerView;
	}

	@Override
	public long getHeaderId(int position) {
		// Groups use mState and tasks use mTaskInfo.state; a task whose state can't be read, or
		// any other item type, falls back to 4 and so lands in section 0, e.g. a task with no
		// TaskInfo shows under "进行中".
		SelectableItem item = getItemAt(position);
		int state = 0;
		if (item instanceof DownloadGroupPo) {
			state = ((DownloadGroupPo) item).mState;
		} else if (item instanceof DownloadTaskPo) {
			try{
				state = ((DownloadTaskPo) item).mTaskInfo.state;
			}catch(Exception e){
				e.printStackTrace();
				state = 4;
			}
		} else {
			state = 4;// 如果对象类型不对，该怎么处理呢？和已下载放在一起或和进行中放在一起？
		}
		// state 3 goes under the "已下载" header
		return state == 3 ? 1 : 0;
	}

	public boolean isCheckMode() {
		return checkMode;
	}

	public void checkItem(int position) {
		// The flag is stored on the item itself, so it survives view recycling; each single-item
		// change notifies observers.
		getItemAt(position).setChecked(true);
		notifyDataChanged();
	}

	public boolean isItemChecked(int position) {
		return getItemAt(position).isChecked();
	}

	public void uncheckItem(int position) {
		getItemAt(position).setChecked(false);
		notifyDataChanged();
	}

	public void toggleItem(int position) {
		if (isItemChecked(position)) {
			uncheckItem(position);
		} else {
			checkItem(position);
		}
	}

	/**
	 * The notify flag lets a caller set checks without an immediate redraw.
	 */
	public void checkAll(boolean notify) {
		for (SelectableItem obj : dataAdapter.items) {
			if (obj != null) {
				obj.setChecked(true);
			}
		}
		if (notify) {
			notifyDataChanged();
		}
	}

	public void uncheckAll() {
		for (SelectableItem obj : dataAdapter.items) {
			if (obj != null) {
				obj.setChecked(false);
			}
		}
		notifyDataChanged();
	}

	/**
	 * Observers are notified before the listener hears of the new mode.
	 */
	public void enterCheckMode() {
		checkMode = true;
		notifyDataChanged();
		if (checkModeListener != null) {
			checkModeListener.onCheckModeChanged(checkMode);
		}
	}

	public void exitCheckMode() {
		checkMode = false;
		// Leaving check mode clears every item's check, which also notifies observers, before the
		// listener is told.
		uncheckAll();
		if (checkModeListener != null) {
			checkModeListener.onCheckModeChanged(checkMode);
		}
	}

	public List<SelectableItem> getCheckedItems() {
		List<SelectableItem> checkedItems = new ArrayList<SelectableItem>();
		// Checked items come back in adapter order; null entries are skipped.
		for (SelectableItem obj : dataAdapter.items) {
			if (obj != null && obj.isChecked()) {
				checkedItems.add(obj);
			}
		}
		return checkedItems;
	}

	public static interface CheckModeListener {

		void onCheckModeChanged(boolean checkMode);
	}

}
