/*
 * Parses one time stamp into a total of milliseconds. The first three fields are hours, minutes
 * and seconds, and a fourth field, when present, adds a fraction whose scale depends on the
 * format.
 */
package com.cyvolio.player.caption.subtitleFile;

/**
 * A subtitle time stamp. The formats read are "h:mm:ss.ms" (ASS/SSA, two fraction digits are
 * hundredths), "hh:mm:ss,ms" (SRT, three digits are milliseconds) and "h:m:s:f/fps" (SCC, STL:
 * the last part counts frames at the given rate; ';' may stand for ':').
 */
public class Time {

    public int milliseconds;

    public Time(String format, String value) {
        // Any of : . , ; splits fields, so 1:02:03.45 gives 1, 02, 03 and 45. Fewer than three
        // fields makes the indexing below throw, and a non-numeric field makes parseInt throw.
        String[] parts = value.trim().split("[:.,;]");
        int h = Integer.parseInt(parts[0].trim());
        int m = Integer.parseInt(parts[1].trim());
        int s = Integer.parseInt(parts[2].trim());
        int fraction = 0;
        if (parts.length > 3 && format.startsWith("h:m:s:f/")) {
            // The frame count is turned into ms by the rate after the 8-character prefix. With
            // format h:m:s:f/25, 00:00:01:12 gives 12 * 1000 / 25 = 480, so 1480 ms, and the float
            // result is cut, not rounded.
            fraction = (int) (Integer.parseInt(parts[3].trim()) * 1000 / Float.parseFloat(format.substring(8)));
        } else if (parts.length > 3) {
            String f = parts[3].trim();
            fraction = Integer.parseInt(f);
            // Other fractions are scaled to three digits: .5 becomes 500, .45 becomes 450 and 1234
            // drops to 123 in the loop below. A missing fourth field leaves 0.
            for (int i = f.length(); i < 3; i++) {
                fraction *= 10;
            }
            for (int i = f.length(); i > 3; i--) {
                fraction /= 10;
            }
        }
        milliseconds = ((h * 60 + m) * 60 + s) * 1000 + fraction;
    }
}
