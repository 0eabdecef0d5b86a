/*
 * Turns a millisecond count into a zero-padded clock string, either hours:minutes:seconds or
 * minutes:seconds. Every call reuses one static Formatter whose buffer is cleared before each
 * call.
 */
package com.cyvolio.player.display;

import java.util.Formatter;
import java.util.Locale;

/**
 * 
 * 用于转换时间字符串的格式化类。
 * 当前可以转换为"HH:MM:SS"或"MM:SS"两种格式。
 */
public class TimeFormatter {

    public static int FORMAT_WITH_HOURS = 1;
    public static int FORMAT_MINUTES_SECONDS = 2;

    /**
     * Shared by every call. formatTime empties it with setLength(0) before writing; without that,
     * each result would carry the previous one as a prefix.
     */
    private static StringBuilder sFormatBuilder = new StringBuilder();
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());

    /**
     * 
     * 将毫秒值格式化成对应格式的时间字符串。
     * 
     * @param timeMs
     *            表示时间的毫秒值。
     * @param format
     *            格式化值。目前支持FORMAT_WITH_HOURS和FORMAT_MINUTES_SECONDS两种格式化类型。
     * @return 格式化后的时间字符串。
     */
    public static String formatTime(int timeMs, int format) {
        // Milliseconds are truncated. 3,725,999 ms gives 3725 s, which is 1 h 2 min 5 s:
        // "01:02:05" with hours, or "02:05" without them, where the hour is dropped rather than
        // added to the minutes.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        sFormatBuilder.setLength(0);

        if (format == FORMAT_WITH_HOURS) {
            return sFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();

        } else if (format == FORMAT_MINUTES_SECONDS) {
            return sFormatter.format("%02d:%02d", minutes, seconds).toString();
        }

        // Any other format value yields null.
        return null;
    }
}
