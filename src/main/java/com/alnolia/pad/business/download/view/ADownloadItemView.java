/*
 * Abstract base for download list item views; it keeps the multi-choice holder behaviour but
 * ignores check-mode changes by default.
 */
package com.alnolia.pad.business.download.view;

import android.content.Context;

import com.alnolia.pad.framework.view.BaseMultiChoiceHolderView;

public abstract class ADownloadItemView extends BaseMultiChoiceHolderView {

	public ADownloadItemView(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public void onCheckModeChange(boolean isCheckMode) {
	}

}
