/*
 * Builds an IAudioManager for the given type constant: CustomAudioManager for CUSTOM_AUDIO_MANAGER
 * and SystemAudioManager for SYSTEM_AUDIO_MANAGER, each wrapping the context's audio service.
 */
package com.cyvolio.player.audio;

import android.content.Context;

public class AudioManagerFactory {
    public static final int CUSTOM_AUDIO_MANAGER = 0;
    public static final int SYSTEM_AUDIO_MANAGER = 1;
    
    public AudioManagerFactory(){     

    }
    public static IAudioManager createAudioManager(Context context,int audioManagerType){
        IAudioManager iAudioManager = null;
        // Any other type value matches no case and returns null.
        switch(audioManagerType){
        case CUSTOM_AUDIO_MANAGER:
            iAudioManager = new CustomAudioManager(context);
            break;
        case SYSTEM_AUDIO_MANAGER:
            iAudioManager = new SystemAudioManager(context);
            break;
        }
        return iAudioManager;
    }

}
