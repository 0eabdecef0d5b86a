/*
 * Wraps a progress bar and a text label in one frame, inflated from a layout in the constructor.
 * The update methods fix the maximum at 100 and turn byte counts into whole percentages, labelling
 * the bar with sizes formatted by SizeFormatter.
 */
package com.alnolia.pad.support.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnolia.pad.support.network.SizeFormatter;
import com.cyvolio.kankan.pad.R;

public class TextProgressBar extends FrameLayout {
	ProgressBar progressBar;
	TextView textView;

	public TextProgressBar(Context context, AttributeSet ats) {
		super(context, ats);

		View v = inflate(getContext(), R.layout.view_text_progressbar, this);
		progressBar = (ProgressBar) v.findViewById(R.id.pb_progress);
		textView = (TextView) v.findViewById(R.id.tv_text);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setSecondaryProgress(int secondaryProgress) {
		progressBar.setSecondaryProgress(secondaryProgress);
	}

	public void setMax(int max) {
		progressBar.setMax(max);
	}

	public void updateProgress(long offset, long total) {
		setMax(100);
		// The product is computed in long before dividing, so large byte counts do not overflow;
		// 512 of 2048 gives 25. A total of zero or less shows 0 rather than dividing by zero.
		setProgress(total > 0 ? (int) (100 * offset / total) : 0);
		setText(SizeFormatter.format(offset) + "/"
				+ SizeFormatter.format(total));
	}

	public void updateDualProgress(long progress, long secondary, long total) {
		setMax(100);
		setProgress(total > 0 ? (int) (100 * progress / total) : 0);
		setSecondaryProgress(total > 0 ? (int) (100 * secondary / total) : 0);
		// The label shows the secondary amount over the total, not the primary progress.
		setText(SizeFormatter.format(secondary) + "/"
				+ SizeFormatter.format(total));
	}

	public void setProgressDrawable(Drawable d) {
		progressBar.setProgressDrawable(d);
	}

	public void setChecked(boolean checked) {
		// Switches between two progress drawables to mark the checked or unchecked state,
		// replacing any drawable set through setProgressDrawable.
		if (checked) {
			progressBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.storage_progress_bar_style));
		} else {
			progressBar
					.setProgressDrawable(getResources()
							.getDrawable(
									R.drawable.storage_progress_bar_unchecked_style));
		}
	}
}
