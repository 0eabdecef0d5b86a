/*
 * Base for episode list cells; adds a handlePlayRecord hook that each subclass implements to set a
 * boolean state on its own cell.
 */
package com.alnolia.pad.business.detail.view;

import android.content.Context;

import com.alnolia.pad.framework.view.BaseHolderView;

public abstract class  EpisodeHolderView extends BaseHolderView{

	public EpisodeHolderView(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
	}
	
	public abstract void handlePlayRecord(boolean hasCreate);
}
