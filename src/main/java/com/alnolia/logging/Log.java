/*
 * Static platform logging tagged by tag(), which DebugLog shares; only debug(tag, msg) takes its
 * tag from the caller.
 */
package com.alnolia.logging;

/**
 * Static logging to the platform log, tagged with the calling class.
 */
public final class Log {

    private Log() {
    }

    public static void debug(Object msg) {
        android.util.Log.d(tag(), String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void error(Throwable e) {
        android.util.Log.e(tag(), String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        error(e);
    }

    /**
     * Keeps the part after the last dot, so com.a.Foo gives Foo, and a name with no dot stays
     * whole; a null name falls back to Log.
     */
    static String tag() {
        String name = Utils.getCallerClassName();
        return name == null ? "Log" : name.substring(name.lastIndexOf('.') + 1);
    }
}
