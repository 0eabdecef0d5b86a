/*
 * Exposes host application settings to the player through one lazily created instance: the app
 * context, the last saved video quality, the screen class and two settings flags. The feature flag
 * is always false, and init and release do nothing.
 */
package com.cyvolio.player.helper;

import android.content.Context;

import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.business.settings.SettingsPrefs;
import com.alnolia.pad.support.manager.PreferenceManager;
import com.alnolia.pad.support.network.DeviceUtils;
import com.cyvolio.player.constant.VideoQuality;

public class OutterAccessHelper {
	
	private static OutterAccessHelper instance;

	public static OutterAccessHelper getInstance() {
		if (instance == null)
			instance = new OutterAccessHelper();
		return instance;
	}
	
	private OutterAccessHelper() {
	}
	
	public boolean isFeatureEnabled() {
		return false;
	}
	
	public void init() {
		
	}
	
	public void release() {
		
	}
	
	public Context getContext() {
		return KankanPadApplication.appContext;
	}
	
	public VideoQuality getLastVideoQuality() {
		int value = PreferenceManager.getInt("last_video_quality", -100);
		VideoQuality q = VideoQuality.fromId(value);
		
		// If fromId finds no quality for the stored or default id, P480 is returned, so the result
		// is never null.
		if (q == null) {
			q = VideoQuality.P480;
		}
		
		return q;
	}

	public boolean isPhone() {
		return !DeviceUtils.isLargeScreen();
	}
	
	public boolean isSpeedupEnabled() {
		return SettingsPrefs.isGestureCmd();
	}
	
	public boolean isAutoPlayEnabled() {
		return SettingsPrefs.isAutoNext();
	}
}
