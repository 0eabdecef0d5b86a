/*
 * A tagged logger: every level method goes through log to the platform println at that priority,
 * after format has filled in the message; DebugLog reuses format.
 */
package com.alnolia.logging;

/**
 * A named logger writing to the platform log. Messages take "{}" placeholders, filled in order
 * from the arguments; a Throwable left over after the placeholders is logged with its stack.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Each call makes a new instance, tagged with the class's simple name, e.g. Player for
     * com.x.Player.
     */
    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void trace(String format, Object... args) {
        log(android.util.Log.VERBOSE, format, args);
    }

    public void debug(String format, Object... args) {
        log(android.util.Log.DEBUG, format, args);
    }

    public void info(String format, Object... args) {
        log(android.util.Log.INFO, format, args);
    }

    public void warn(String format, Object... args) {
        log(android.util.Log.WARN, format, args);
    }

    public void error(String format, Object... args) {
        log(android.util.Log.ERROR, format, args);
    }

    public void error(Throwable e) {
        android.util.Log.e(tag, String.valueOf(e), e);
    }

    private void log(int priority, String format, Object[] args) {
        android.util.Log.println(priority, tag, format(format, args));
    }

    /**
     * Walks the format from left to right, replacing each "{}" with the next argument. "a {} b {}"
     * with (1, 2) gives "a 1 b 2", and "a {} {}" with (1) leaves "a 1 {}". Arguments past the last
     * placeholder are dropped. A null format, or no arguments, returns the format unchanged.
     */
    static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int from = 0;
        int at;
        while (next < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[next++]);
            from = at + 2;
        }
        sb.append(format.substring(from));
        // Only a Throwable that no placeholder consumed gets its stack: "failed {}" with ("x", e)
        // gives "failed x", then a newline and e's stack trace.
        if (next < args.length && args[args.length - 1] instanceof Throwable) {
            sb.append('\n').append(android.util.Log.getStackTraceString((Throwable) args[args.length - 1]));
        }
        return sb.toString();
    }
}
