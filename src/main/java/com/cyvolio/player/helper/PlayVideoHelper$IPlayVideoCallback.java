/*
 * Callback for PlayVideoHelper.play that reports start, ready, an error code or unsupported input.
 */
package com.cyvolio.player.helper;

public interface PlayVideoHelper$IPlayVideoCallback {
	public void onStart();
	public void onReady();
	public void onError(int ret);
	public void onUnsupported();
}
