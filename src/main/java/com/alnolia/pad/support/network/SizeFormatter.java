/*
 * Turns a byte count into short display text by dividing by 1024 until the value is under 1024 or
 * the largest unit is reached, then printing it with the given number of decimals.
 */
package com.alnolia.pad.support.network;

import java.util.Locale;

/**
 * Byte counts for display: 512B, 1.5K, 20.3M, 1.25G.
 */
public class SizeFormatter {

    private static final String[] UNITS = {"B", "K", "M", "G", "T"};

    public static String format(long bytes) {
        return format(bytes, 1);
    }

    public static String format(long bytes, int decimals) {
        double value = bytes;
        int unit = 0;
        // Stops at "T", so larger counts stay in terabytes, e.g. 1024.0T. Negative counts never
        // enter the loop.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Counts under 1024 print whole with no decimals, e.g. 512B. 1536 with one decimal gives
        // 1.5K, and Locale.US keeps the dot as the separator.
        if (unit == 0) {
            return bytes + UNITS[0];
        }
        return String.format(Locale.US, "%." + decimals + "f", value) + UNITS[unit];
    }
}
