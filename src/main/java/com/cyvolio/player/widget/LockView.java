/*
 * A tappable lock toggle that swaps its icon between lock-on and lock-off drawables and reports
 * taps through LockStateListener. Visibility works by posted messages: 101 shows the view, 102
 * hides it, and show(delay) schedules an automatic hide after 3000 ms by default.
 */
package com.cyvolio.player.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvolio.kankan.pad.R;

public class LockView extends RelativeLayout {
	
	private LockStateListener callback;
	/**
	 * Starts false; only setLockMode changes it.
	 */
	private boolean locked;
	private ImageView icon;
	
	public interface LockStateListener {
		void onLockChanged(boolean locked);
	}

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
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
	
	public LockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockView(Context context) {
		super(context);
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
		setupExtras();
	}

	private void bindViews() {
		icon = (ImageView) findViewById(R.id.iv_lock);
		// A tap flips the state, then notifies the callback with the new value; an unlocked view
		// becomes locked and reports true.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLocked()) {
					setLockMode(false);
					if (callback != null) {
						callback.onLockChanged(false);
					}
				} else {
					setLockMode(true);
					if (callback != null) {
						callback.onLockChanged(true);
					}
				}
			}
		});
	}

	private void setupExtras() {
		
	}
	
	public void show() {
		show(3000);
	}
	
	public void show(int delayMillis) {
		handler.sendEmptyMessage(101);
		// Removing earlier pending hides restarts the countdown on each call; a delay of zero or
		// less leaves the view visible.
		handler.removeMessages(102);
		if (delayMillis > 0) {
			Message message = handler.obtainMessage(102);
			handler.sendMessageDelayed(message, delayMillis);
		}
	}
	
	/**
	 * Posted, so the view hides only once the handler processes the message.
	 */
	public void hide() {
		handler.sendEmptyMessage(102);
	}
	
	/**
	 * Updates the flag and icon only; the callback fires only on taps, so changes made through
	 * this method are not reported. icon is bound in onFinishInflate, so the view must have been
	 * inflated from XML first.
	 */
	public void setLockMode(boolean locked) {
		this.locked = locked;
		if (locked) {
			icon.setBackgroundResource(R.drawable.player_controller_lock_on_selector);
		} else {
			icon.setBackgroundResource(R.drawable.player_controller_lock_off_selector);
		}
	}
	
	public boolean isLocked() {
		return this.locked;
	}
	
	public void setCallback(LockStateListener callback) {
		this.callback = callback;
	}
}
