/*
 * A lazily created singleton that exposes player preferences: the last chosen video quality read
 * from stored preferences, flags taken from app-wide settings and capability checks, and the
 * application context.
 */
package com.cyvolio.player.helper;

import android.content.Context;

import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.business.settings.SettingsPrefs;
import com.alnolia.pad.support.config.Prefs;
import com.alnolia.pad.support.network.AppInfo;
import com.cyvolio.player.constant.VideoQuality;

public class PlayerSettings {
    private static PlayerSettings instance ;
    private PlayerSettings() {
        
    }
    
    public static PlayerSettings getInstance() {
        if(null==instance) {
            instance = new PlayerSettings() ;
        }
        return instance ;
    }
    
    public boolean isPlayAllowed() {
        return false;
    }
    
    public VideoQuality getLastVideoQuality() {
        // When the key is absent, the default is passed to fromId. A null result for any id falls
        // back to P480.
        VideoQuality result = VideoQuality.fromId(Prefs.getInt("last_video_quality", -100)) ;
        if(null==result) {
            return VideoQuality.P480 ;
        }
        return result;   
    }

    public void release() {
        
    }
    
    public void restore() {
        
    }
    
    public Context getContext() {
        // Returns the application's static context, which does not depend on any Activity's
        // lifecycle.
        return KankanPadApplication.appContext;
    }
    
    public boolean isPlayerEnabled() {
        // Comes from the app-wide capability check, not from stored preferences.
        return AppInfo.isPlayerSupported();
    }
    
    public boolean isAutoPlayEnabled() {
        return SettingsPrefs.isAutoNext();
    }

    public boolean isSubtitleEnabled() {
        return SettingsPrefs.isAutoNext();
    }
}
