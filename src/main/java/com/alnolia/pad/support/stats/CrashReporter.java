/*
 * Records the stack trace of each uncaught exception to a file, then passes the exception on to
 * the handler that was the default before init. init must run once early so that the reporter sits
 * in front of that handler.
 */
package com.alnolia.pad.support.stats;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 崩溃记录：an uncaught exception is written to files/crash/ before the default handler runs.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final File dir;
    private final Thread.UncaughtExceptionHandler next;

    private CrashReporter(File dir, Thread.UncaughtExceptionHandler next) {
        this.dir = dir;
        this.next = next;
    }

    public static void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Keeps repeated init calls from chaining the reporter to itself, which would write each
        // crash twice.
        if (!(current instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashReporter(new File(context.getFilesDir(), "crash"), current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Makes the folder on first use. If the folder cannot be made, nothing is written but the
        // saved handler still runs.
        if (dir.isDirectory() || dir.mkdirs()) {
            try {
                // One file per crash, named by the current time in milliseconds.
                PrintStream out = new PrintStream(new FileOutputStream(
                        new File(dir, "crash_" + System.currentTimeMillis() + ".txt")));
                e.printStackTrace(out);
                out.close();
            } catch (IOException ignored) {
                // nothing more can be done while the process dies
            }
        }
        // Calling the saved handler keeps the platform's usual crash handling. With none saved,
        // this method just returns.
        if (next != null) {
            next.uncaughtException(thread, e);
        }
    }
}
