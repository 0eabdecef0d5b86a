/*
 * Volume operations per audio stream that both audio manager classes implement.
 */
package com.cyvolio.player.audio;

public interface IAudioManager {
    public int getStreamVolume(int streamType);
    public int getStreamMaxVolume(int streamType);
    public void setStreamVolume(int streamType, int index, int flags);
}
