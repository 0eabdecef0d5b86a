/*
 * Implements IAudioManager with the same pass-through to the context's Android AudioManager as
 * CustomAudioManager, so both factory choices behave the same.
 */
package com.cyvolio.player.audio;

import android.content.Context;
import android.media.AudioManager;

public class SystemAudioManager implements IAudioManager{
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
     * The audio service is fetched once at construction and reused by all three methods.
     */
    public SystemAudioManager(Context context){
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }
}
