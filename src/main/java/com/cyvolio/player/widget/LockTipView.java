/*
 * Shows a tip view that hides itself after a delay, driving visibility through Handler messages:
 * 101 makes it visible and 102 hides it. Every change is posted, so it takes effect later on the
 * handler's looper rather than inside the calling method.
 */
package com.cyvolio.player.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class LockTipView extends RelativeLayout {

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101: {
				if (getVisibility() != View.VISIBLE) {
					setVisibility(View.VISIBLE);
				}
				break;
			}
				
			case 102: {
				if (getVisibility() == View.VISIBLE) {
					setVisibility(View.GONE);
				}
				break;
			}
			
			}
		}
	};
	
	public LockTipView(Context context) {
		super(context);
	}

	public LockTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
		setupListeners();
	}

	private void bindViews() {
		
	}

	private void setupListeners() {
		
	}
	
	public void show() {
		// Defaults to 2000 ms on screen before the automatic hide.
		show(2000);
	}
	
	public void show(int delayMillis) {
		handler.sendEmptyMessage(101);
		// Cancelling pending hides means repeated calls restart the countdown instead of hiding
		// early.
		handler.removeMessages(102);
		// A zero or negative delay keeps the view shown until hide() is called.
		if (delayMillis > 0) {
			Message message = handler.obtainMessage(102);
			handler.sendMessageDelayed(message, delayMillis);
		}
	}
	
	public void hide() {
		handler.sendEmptyMessage(102);
		// Drops queued show messages so an earlier show cannot reappear after this hide.
		handler.removeMessages(101);
	}
}
