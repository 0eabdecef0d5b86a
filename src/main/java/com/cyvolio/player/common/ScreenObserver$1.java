package com.cyvolio.player.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers screen state messages on the main thread: 100 means screen on and 101 means screen off.
 * Other codes are ignored.
 */
class ScreenObserver$1 extends Handler {

	final ScreenObserver observer;

	ScreenObserver$1(ScreenObserver screenobserver, Looper looper) {
		super(looper);
		this.observer = screenobserver;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 100:
			// The listener may be null, in which case the event is dropped.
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
