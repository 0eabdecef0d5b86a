/*
 * Implements IAudioManager by passing each volume call straight to the Android AudioManager taken
 * from the context, so stream types, index ranges and flags follow that platform service.
 */
package com.cyvolio.player.audio;

import android.content.Context;
import android.media.AudioManager;

public class CustomAudioManager implements IAudioManager{
    private AudioManager audioManager;
    @Override
    public int getStreamVolume(int streamType) {
        return audioManager.getStreamVolume(streamType);
    }
    @Override
    public int getStreamMaxVolume(int streamType) {
        return audioManager.getStreamMaxVolume(streamType);
    }
    @Override
    public void setStreamVolume(int streamType, int index, int flags) {
        audioManager.setStreamVolume(streamType, index, flags);
    }
    
    /**
     * The service is looked up once here and every method uses it afterwards.
     */
    public CustomAudioManager(Context context){
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }
}
