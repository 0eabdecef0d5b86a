package com.cyvolio.player.common;

/**
 * Receives screen on and off callbacks on the main thread.
 */
public interface ScreenObserver$ScreenStateListener {

	public void onScreenOn();

	public void onScreenOff();
}
