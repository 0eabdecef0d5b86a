/*
 * Displays a title and a tip line for a loading state and toggles its own visibility. Child views
 * are bound when XML inflation finishes, so the setters need that done first.
 */
package com.cyvolio.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;

public class LoadingView extends RelativeLayout {

	private TextView titleText;
	private TextView tipText;
	
	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
		setupListeners();
	}

	private void bindViews() {
		titleText = (TextView) findViewById(R.id.tv_loading_title);
		tipText = (TextView) findViewById(R.id.tv_loading_tip);
	}

	private void setupListeners() {
	}
	
	/**
	 * Null becomes empty text, and surrounding whitespace is trimmed before display.
	 */
	public void setLoadingTitle(String title) {
		if (title == null) {
			title = "";
		}
		titleText.setText(title.trim());
	}
	
	public void setLoadingTip(String tip) {
		if (tip == null) {
			tip = "";
		}
		tipText.setText(tip.trim());
	}
	
	public void show() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * INVISIBLE keeps the view's layout space, so neighboring views do not shift when it hides.
	 */
	public void hide() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.INVISIBLE);
		}
	}
}
