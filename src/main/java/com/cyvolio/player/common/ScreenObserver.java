/*
 * Holds a screen wake lock for the app and passes screen-on and screen-off messages to a listener
 * on the main thread. The constructor gets the PowerManager and looks up isScreenOn and
 * isScreenOff by reflection, printing any lookup failure. acquireWakeLock and releaseWakeLock
 * share one lazily created lock. ScreenStateHandler reads the listener field only when each
 * message arrives.
 */
package com.cyvolio.player.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class ScreenObserver {

    private Context context;
    private PowerManager powerManager;
    private Method isScreenOnMethod;
    private Method isScreenOffMethod;

    /**
     * Package-private and read at delivery time; while it is null, screen messages are dropped.
     */
    ScreenStateListener listener;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
     * the message.
     */
    private Handler handler = new ScreenStateHandler(this, Looper.getMainLooper());

    public ScreenObserver(Context context) {
        this.context = context;
        powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        try {
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
            isScreenOffMethod = PowerManager.class
                    .getMethod("isScreenOff");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private PowerManager.WakeLock wakeLock;

    /**
     * Creates the lock once and acquires it only when it is not held, so repeated calls need a
     * single release.
     */
    public void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE,
                    context.getPackageName());
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public interface ScreenStateListener {

    	public void onScreenOn();

    	public void onScreenOff();
    }

    /**
     * Static nested class that reaches the observer only through its field; code 100 calls
     * onScreenOn, 101 calls onScreenOff, and any other code is ignored.
     */
    static class ScreenStateHandler extends Handler {

    	final ScreenObserver observer;

    	ScreenStateHandler(ScreenObserver screenobserver, Looper looper) {
    		super(looper);
    		this.observer = screenobserver;
    	}

    	@Override
    	public void handleMessage(Message message) {
    		switch (message.what) {
    		case 100:
    			if (this.observer.listener != null)
    				this.observer.listener.onScreenOn();
    			break;

    		case 101:
    			if (this.observer.listener != null)
    				this.observer.listener.onScreenOff();
    			break;

    		}
    	}
    }
}
