/*
 * Binds a list of SelectableItem objects to list rows, where each row is a BaseHolderView subclass
 * built by reflection through its one-argument Context constructor. A recycled view is reused only
 * when its class matches the chosen holder class; otherwise a new holder is made. Each row gets
 * the adapter's channel type and then its item and position through bindData.
 */
package com.alnolia.pad.framework.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alnolia.pad.framework.data.SelectableItem;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Renders each SelectableItem through a BaseHolderView subclass created by reflection; the holder classes
 * must be set before the first getView call.
 */
public class HolderViewAdapter extends BaseAdapter {
	private Context context;
	protected List<? extends SelectableItem> items;
	private Class<? extends BaseHolderView>[] holderClasses;
	private String channelType;

	public HolderViewAdapter(Context context) {
		this.context = context;
	}

	public void setHolderClasses(Class<? extends BaseHolderView>... holderClasses) {
		this.holderClasses = holderClasses;
	}

	public void setHolderClass(Class<? extends BaseHolderView> holderClass) {
		this.holderClasses = new Class[] { holderClass };
	}

	public void setItems(List<? extends SelectableItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public SelectableItem getPo(int position) {
		// A null list or a position at or past the end gives null; for example, position 3 with 3
		// items returns null instead of throwing.
		return items != null && items.size() > position ? items.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getPo(position);
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return holderClasses != null ? holderClasses.length : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// BaseAdapter's default returns 0 for every position, so getView always picks
		// holderClasses[0].
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolderView holderView;
		// Reuse is decided by an exact class-name match, so a view of a subclass or a different
		// holder class is replaced.
		if (convertView != null
				&& convertView.getClass().getName()
						.equals(holderClasses[getItemViewType(position)].getName())) {
			holderView = (BaseHolderView) convertView;
		} else {
			try {
				// The holder class needs a public constructor taking a Context; reflection
				// failures are printed and leave holderView null.
				holderView = holderClasses[getItemViewType(position)]
						.getConstructor(Context.class).newInstance(context);
			} catch (InstantiationException e) {
				holderView = null;
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				holderView = null;
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				holderView = null;
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				holderView = null;
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				holderView = null;
				e.printStackTrace();
			}
		}

		// The channel type is set before bindData so the holder has it while binding; positions
		// past the list end are returned without binding.
		if (getPo(position) != null) {
			holderView.setChannelType(channelType);
			holderView.bindData(getPo(position), position);
		}
		return holderView;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
}
