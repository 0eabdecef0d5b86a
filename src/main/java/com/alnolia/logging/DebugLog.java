/*
 * Static debug and error output: text is filled in by Logger.format, passed through String.valueOf
 * so a null result prints as "null", and tagged by Log.tag.
 */
package com.alnolia.logging;

/**
 * Debug output to the platform log, tagged with the calling class; messages take "{}"
 * placeholders as Logger's do.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void debug(String format, Object... args) {
        android.util.Log.d(Log.tag(), String.valueOf(Logger.format(format, args)));
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void error(Throwable e) {
        android.util.Log.e(Log.tag(), String.valueOf(e), e);
    }
}
