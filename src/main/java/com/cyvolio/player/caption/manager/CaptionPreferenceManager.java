/*
 * Reads and writes caption display settings through PreferenceManager's static helpers under fixed
 * keys.
 */
package com.cyvolio.player.caption.manager;

import com.alnolia.pad.support.manager.PreferenceManager;

public class CaptionPreferenceManager extends PreferenceManager{
    
    private final static String KEY_CAPTION_TEXT_SIZE = "caption_text_size";
    private final static String KEY_CAPTION_TEXT_COLOR = "caption_text_color";
    private final static String KEY_CAPTION_TEXT_POSITION = "caption_text_position";

    public static void setCaptionTextSize(int textSize){
        putInt2(KEY_CAPTION_TEXT_SIZE, textSize);
    }
    
    /**
     * Callers supply the size default, while colour and position fall back to fixed values.
     */
    public static int getCaptionTextSize(int defaultSize){
        return getInt(KEY_CAPTION_TEXT_SIZE, defaultSize);
    }
    
    public static int getCaptionTextColor(){
        // default is an app resource id (0x7f080000)
        return getInt(KEY_CAPTION_TEXT_COLOR, 2131230720);
    }
    
    public static int getCaptionTextPosition(){
        // Returns 12 when no position has been saved.
        return getInt(KEY_CAPTION_TEXT_POSITION, 12);
    }
}
