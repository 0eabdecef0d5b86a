/*
 * Shows the current time as HH:mm, refreshed every 60000 ms while the view is attached to a
 * window, with the first update at once. A background Timer fires each tick and hands the update
 * to a Handler, so the TextView is changed on the handler's thread. Attaching starts the timer and
 * detaching cancels it.
 */
package com.cyvolio.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ClockView extends RelativeLayout {
	private Context context;
	private Timer timer;
	/**
	 * Bound to the looper of the thread that constructs the view; the timer posts through it to
	 * keep text updates off the timer thread.
	 */
	private Handler handler = new Handler();
	private TextView timeText;
	
	public ClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ClockView(Context context) {
		super(context);
		initView(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs only when the view is inflated from XML; otherwise timeText stays null and each
		// update is skipped.
		timeText = (TextView) findViewById(R.id.tv_clock);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTimer();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTimer();
	}

	private void initView(Context context) {
		this.context = context;
		
		// The layout is inflated without a parent, then added centered at wrap_content size.
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View wrapper = inflater.inflate(R.layout.player_clock_view, null);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(wrapper, lp);
	}
	
	private void startTimer() {
		// The null check stops a second attach from scheduling a duplicate timer.
		if (timer == null) {
			timer = new Timer("timer_updater");
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					Message.obtain(handler, new Runnable() {
						public void run() {
							if (timeText != null) {
								// Locale.US fixes the formatting locale instead of using the
								// device default.
								String timeTxt = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
								timeText.setText(timeTxt);
							}
						}
					}).sendToTarget();
				}
				
			}, 0, 60 * 1000L);
		}
	}
	
	private void stopTimer() {
		if (timer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// attach creates a new one.
			timer.cancel();
			timer = null;
		}
	}
}
