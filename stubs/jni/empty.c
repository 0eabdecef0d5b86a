/*
 * Plain stand-in for libhwdecoder and libmediaplayer_jni: they only need to load; playback is the
 * platform's, through the Java stand-in com.alnolia.media.MediaPlayer; see README.md.
 */
int standin_library_loaded = 1;
