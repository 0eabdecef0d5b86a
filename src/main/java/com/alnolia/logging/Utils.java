/*
 * Finds which class outside this logging package made the current logging call, and shapes names
 * for log output. getCallerClassName first asks CallerResolver, which reads the class stack
 * through SecurityManager, and falls back to getCallerElement, which walks Thread stack frames.
 * Both skip frames until they reach this package, then take the first frame after it that lies
 * outside. truncateOrPad cuts and pads a value to a fixed width. abbreviatePackage first keeps or
 * drops leading package segments through takePackageSegments, then shortens the result to a length
 * budget, with '*' marking what was dropped.
 */
package com.alnolia.logging;

public final class Utils {
    /**
     * Prefix for every class treated as part of the logger; because the test is startsWith,
     * classes in nested packages also count as inside.
     */
    static final String PACKAGE_NAME = Logger.class.getPackage().getName();
    /**
     * One shared resolver used for every caller lookup in getCallerClassName.
     */
    private static final CallerResolver callerResolver = new CallerResolver();

    /**
     * Frames come innermost first, so the scan passes Thread's own frames, then this package's
     * frames, and stops at the first frame below them that lies outside the package. With no such
     * frame it returns the outermost frame; it returns null only when the trace is null or empty.
     */
    static private StackTraceElement getCallerElement() {
        StackTraceElement elem = null;
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace != null && trace.length > 0) {

            boolean startLog = false;
            for (StackTraceElement t : trace) {
                if (!startLog) {
                    if (t.getClassName().startsWith(PACKAGE_NAME)) {
                        startLog = true;
                    }

                } else {
                    if (!t.getClassName().startsWith(PACKAGE_NAME)) {
                        elem = t;
                        break;
                    }
                }
            }

            if (elem == null) {
                elem = trace[trace.length - 1];
            }
        }
        return elem;
    }

    /**
     * Returns a binary class name such as a.b.Foo$Bar, from the class stack when that lookup
     * yields a class and otherwise from the stack trace; null only when both lookups find nothing.
     */
    static public String getCallerClassName() {
        String name = null;
        Class<?> caller = callerResolver.getCallerClass();
        if (caller == null) {
            StackTraceElement elem = getCallerElement();
            if (elem != null) {
                name = elem.getClassName();
            }

        } else {
            name = caller.getName();
        }
        return name;
    }

    static public StackTraceElement getCallerStackTraceElement() {
        return getCallerElement();
    }

    /**
     * trim is applied first: a positive value keeps that many leading chars and a negative value
     * keeps that many trailing chars, and trim is ignored unless its size is below the string
     * length. length then pads through String.format, where a positive width right-aligns and a
     * negative width left-aligns. Example: "abcdef" with trim 3 and length 5 gives "  abc"; trim
     * -2 and length -4 gives "ef  ".
     */
    public static String truncateOrPad(String value, int length, int trim) {
        if (value == null) {
            return null;
        }

        if (Math.abs(trim) < value.length()) {
            if (trim > 0) {
                value = value.substring(0, trim);

            } else if (trim < 0) {
                value = value.substring(value.length() + trim, value.length());
            }
        }

        // Pads only when the width exceeds the current length; a longer value is returned as it
        // is, so the result can be wider than length.
        if (Math.abs(length) > value.length()) {
            value = String.format("%" + length + "s", value);
        }

        return value;
    }

    public static String abbreviatePackage(String className, int level, int length) {
        String value = takePackageSegments(className, level);
        // length 0, or a length above the size of the segment-trimmed name, returns that name
        // unchanged.
        if (value == null || length == 0 || length > value.length()) {
            return value;
        }

        if (length < 0) {
            // keep trailing segments from the end, '*' marks the dropped leading part
            length = -length;
            StringBuilder buf = new StringBuilder();
            // Walking from the end, each segment is taken with its leading dot, and the +1
            // reserves room for the '*'. Example: "com.alnolia.logging.Utils" with length -15
            // keeps ".Utils" (6), then ".logging" (6+8+1=15, fits), then ".alnolia" would need 23,
            // giving "*.logging.Utils".
            int end = value.length() - 1;
            while (end >= 0) {
                int beg = value.lastIndexOf('.', end);
                // The first segment has no leading dot; it too gives way to '*' if it would
                // overflow. The last segment is always kept, even when it alone exceeds length.
                if (beg == -1) {
                    if (buf.length() > 0 && buf.length() + end + 1 > length) {
                        buf.insert(0, '*');
                        break;
                    }
                    buf.insert(0, value.substring(0, end + 1));
                } else {
                    if (buf.length() > 0 && buf.length() + (end + 1 - beg) + 1 > length) {
                        buf.insert(0, '*');
                        break;
                    }
                    buf.insert(0, value.substring(beg, end + 1));
                }
                end = beg - 1;
            }
            return buf.toString();

        } else {
            // keep leading segments, '*' marks the dropped rest
            int beg = 0;
            StringBuilder buf = new StringBuilder();
            // Each segment is kept with its trailing dot while the kept prefix ends within length;
            // the first segment is always kept. Example: "com.alnolia.logging.Utils" with length
            // 12 keeps "com." and "alnolia." (ending at 12), then stops at "logging." (ending at
            // 20), giving "com.alnolia.*".
            while (beg < value.length()) {
                int end = value.indexOf('.', beg);
                // In a name with a dot, the final segment is never kept here and becomes '*'; a
                // name without a dot is returned whole.
                if (end == -1) {
                    if (buf.length() > 0) {
                        buf.insert(buf.length(), '*');
                        break;
                    }
                    buf.insert(buf.length(), value.substring(beg, value.length()));
                    break;
                }
                if (buf.length() > 0 && end + 1 > length) {
                    buf.insert(buf.length(), '*');
                    break;
                }

                buf.insert(buf.length(), value.substring(beg, end + 1));
                beg = end + 1;
            }
            return buf.toString();
        }
    }

    // level > 0 keeps the first level segments, level < 0 drops them
    private static String takePackageSegments(String name, int level) {
        if (name == null || level == 0) {
            return name;
        }

        StringBuilder buf = new StringBuilder();
        // Example: "com.alnolia.logging.Utils" with level 2 gives "com.alnolia"; a level at or
        // above the segment count returns the whole name.
        if (level > 0) {
            int pos = 0;
            int segment = 1;
            while (pos < name.length()) {
                int end = name.indexOf('.', pos);
                if (end == -1) {
                    buf.insert(buf.length(), name.substring(pos, name.length()));
                    break;
                }
                if (segment == level) {
                    buf.insert(buf.length(), name.substring(pos, end));
                    break;
                }
                buf.insert(buf.length(), name.substring(pos, end + 1));
                pos = end + 1;
                segment++;
            }

        } else if (level < 0) {
            // Example: level -2 computes the prefix "com.alnolia" and removes it with its dot,
            // leaving "logging.Utils". When the prefix is the whole name, only the last segment is
            // kept, so the result is never empty.
            String prefix = takePackageSegments(name, -level);
            if (name.equals(prefix)) {
                int beg = name.lastIndexOf('.') + 1;
                int end = name.length();
                buf.insert(buf.length(), name.substring(beg, end));

            } else {
                return name.replaceFirst(prefix + ".", "");
            }
        }
        return buf.toString();
    }

    /**
     * Extends SecurityManager to reach its protected getClassContext, which lists the classes on
     * the current call stack innermost first. The scan below matches getCallerElement, but works
     * on Class objects instead of frames.
     */
    final static class CallerResolver extends SecurityManager {
        public Class<?> getCallerClass() {
            Class<?> caller = null;
            Class<?>[] trace = getClassContext();
            if (trace != null && trace.length > 0) {

                boolean startLog = false;
                for (Class<?> c : trace) {
                    if (!startLog) {
                        // The class name carries the package prefix, and unlike getPackage() it is
                        // never null for classes in the default package.
                        if (c.getName().startsWith(Utils.PACKAGE_NAME)) {
                            startLog = true;
                        }

                    } else {
                        if (!c.getName().startsWith(Utils.PACKAGE_NAME)) {
                            caller = c;
                            break;
                        }
                    }
                }

                if (caller == null) {
                    // No class outside the package follows the logger's classes, so the outermost
                    // class on the stack is used.
                    caller = trace[trace.length - 1];
                }
            }

            return caller;
        }
    }
}
