/*
 * Shows buffering state as a progress line built from a percent and a speed line built from a byte
 * rate, with show and hide toggling visibility. Child views are looked up only when inflation from
 * XML finishes, so the setters must not run before then.
 */
package com.cyvolio.player.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.display.FormatUtils;

public class BufferingView extends RelativeLayout {

	private ProgressBar progressBar;
	private TextView progressText;
	private TextView speedText;
	
	public BufferingView(Context context) {
		super(context);
	}

	public BufferingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BufferingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
		setupListeners();
	}

	private void bindViews() {
		progressBar = (ProgressBar) findViewById(R.id.pb_buffering);
		progressText = (TextView) findViewById(R.id.tv_buffering_progress);
		speedText = (TextView) findViewById(R.id.tv_buffering_speed);
	}

	private void setupListeners() {
	}
	
	/**
	 * Values outside 0..100 are ignored and the old text stays; 45 becomes "45%" and is passed as
	 * the argument of the tip string resource.
	 */
	public void setBufferingProgress(int percent) {
		if (percent >= 0 && percent <= 100) {
			progressText.setText(getContext().getString(R.string.player_buffering_tip, percent + "%"));
		}
	}
	
	/**
	 * A negative rate or an empty formatted result leaves the previous speed text in place.
	 */
	public void setBufferingSpeed(int bytesPerSecond) {
		if (bytesPerSecond >= 0) {
			String speedTxt = FormatUtils.formatSpeed(bytesPerSecond);
			if (!TextUtils.isEmpty(speedTxt)) {
				speedText.setText(speedTxt);
			}
		}
	}
	
	public void show() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * GONE frees the view's layout space, unlike INVISIBLE.
	 */
	public void hide() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
	}
}
