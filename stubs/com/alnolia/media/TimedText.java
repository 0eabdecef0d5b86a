/*
 * Stand-in for the native media player library (libmediaplayer_jni with libhwdecoder, not
 * available here): this Java face hands every call on to the platform's android.media.MediaPlayer;
 * see README.md.
 */
package com.alnolia.media;

/** A subtitle line the player reached. */
public class TimedText {

    private final String text;

    public TimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
