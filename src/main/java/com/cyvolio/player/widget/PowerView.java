/*
 * Shows the battery charge as one of eight image levels plus a charging indicator, updated from
 * system battery broadcasts while the view is attached. The constructor inflates the layout and
 * builds a table of the upper percent bound for each image level. Attaching registers a receiver
 * on the stored context, and detaching unregisters it.
 */
package com.cyvolio.player.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvolio.kankan.pad.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class PowerView extends RelativeLayout {
	private Context context;
	private PowerBroadcastReceiver receiver;
	private ImageView levelView;
	private ImageView chargingView;
	/**
	 * Maps each image level to the highest percent it covers: levels 0..6 map to 12, 24, …, 84 and
	 * level 7 to 100. Lookups here are by key.
	 */
	private Map<Integer, Integer> levelMap = new LinkedHashMap<Integer, Integer>();

	public PowerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PowerView(Context context) {
		super(context);
		init(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		levelView = (ImageView) findViewById(R.id.iv_power_level);
		chargingView = (ImageView) findViewById(R.id.iv_power_charging);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerReceiver();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterReceiver();
	}

	private void init(Context context) {
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View wrapper = inflater.inflate(R.layout.player_power_view, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(wrapper, lp);
		
		for (int i = 0; i < 8; i++) {
			if (i == 7) {
				levelMap.put(i, 100);
			} else {
				levelMap.put(i, (i + 1) * 12);
			}
		}
	}
	
	private void registerReceiver() {
		// Guards against double registration on repeated attaches; the field is cleared on detach
		// so a later attach registers again.
		if (receiver == null) {
			receiver = new PowerBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// battery state right away.
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			context.registerReceiver(receiver, filter);
		}
	}
	
	private void unregisterReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	public class PowerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Defaults of 0 and 100 apply when the extras are absent.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// Other statuses, such as discharging or unknown, leave the charging icon as it
				// was.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					chargingView.setVisibility(View.VISIBLE);
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					chargingView.setVisibility(View.GONE);
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					// The percent scan below still runs afterwards and sets the level again.
					levelView.setImageLevel(7);
					break;
				}
				
				// Level 45 of scale 50 gives 90, and the first bound at or above 90 is 100, so
				// image level 7 is used; 30% picks level 2 (bound 36). A percent above 100 matches
				// no bound and leaves the image unchanged.
				int percent = (level * 100) / scale;
				for (int i = 0; i < 8; i++) {
					if (percent <= levelMap.get(i)) {
						levelView.setImageLevel(i);
						break;
					}
				}
			} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				// Unplugging hides the charging icon even if no battery status update arrives.
				chargingView.setVisibility(View.GONE);
			}
		}
	}
}
