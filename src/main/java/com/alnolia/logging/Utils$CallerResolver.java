package com.alnolia.logging;

/**
 * Extends SecurityManager only to reach the protected getClassContext(), which yields caller
 * classes without building a stack trace.
 */
final class Utils$CallerResolver extends SecurityManager {
    public Class<?> getCallerClass() {
        Class<?> caller = null;
        Class<?>[] trace = getClassContext();
        if (trace != null && trace.length > 0) {

            // Same scan as the stack-trace version: skip frames until the first logging-package
            // class, then return the first class outside it. Falls back to the last entry.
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
                caller = trace[trace.length - 1];
            }
        }

        return caller;
    }
}
