/*
 * Reads and writes boolean settings in PreferenceManager, each key with its own default;
 * SettingsFragment uses the package-private pair, and the rest of the app uses the public getters.
 */
package com.alnolia.pad.business.settings;

import com.alnolia.pad.support.manager.PreferenceManager;

public class SettingsPrefs
{
    /**
     * Looks up a boolean setting with a default of its own: background download is false, the
     * other known keys are true.
     */
    static boolean readSetting(String key)
    {
        boolean value = false;
        
        // Uses contains rather than equals, so any substring of a name, even the empty string,
        // matches the first name that holds it; an unmatched key returns false without a read.
        if ("setting_download_background".contains(key))
        {
        	// Background download is the one key that defaults to false, so it stays off until the
        	// user turns it on.
        	value = PreferenceManager.getBoolean(key, false);
        }
        else if ("setting_skip_title".contains(key))
        {
        	value = PreferenceManager.getBoolean(key, true);
        }
        else if ("setting_auto_next".contains(key))
        {
        	value = PreferenceManager.getBoolean(key, true);
        }
        else if ("setting_gesture_cmd".contains(key))
        {
        	value = PreferenceManager.getBoolean(key, true);
        }
        else if ("setting_skip_ads".contains(key))
        {
        	value = PreferenceManager.getBoolean(key, true);
        }

        return value;
    }

    /**
     * Writes with no key check, so a key readSetting does not know can be written but reads back
     * as false.
     */
    static void writeSetting(String key, boolean value)
    {
    	PreferenceManager.putBoolean2(key, value);
    }
    
    public static boolean isDownloadBackground()
    {
        return readSetting("setting_download_background");
    }
    
    public static boolean isAutoNext()
    {
        // Traced: the key fails the first two contains tests and matches the third, so it is read
        // with a default of true.
        return readSetting("setting_auto_next");
    }
    
    public static boolean isGestureCmd()
    {
        // Reads as true until a value is saved.
        return readSetting("setting_gesture_cmd");
    }
}
