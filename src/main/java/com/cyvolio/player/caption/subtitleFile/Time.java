package com.cyvolio.player.caption.subtitleFile;

/**
 * A subtitle time stamp. The formats read are "h:mm:ss.ms" (ASS/SSA, two fraction digits are
 * hundredths) and "hh:mm:ss,ms" (SRT, three digits are milliseconds).
 */
public class Time {

    public int milliseconds;

    public Time(String format, String value) {
        String[] parts = value.trim().split("[:.,]");
        int h = Integer.parseInt(parts[0].trim());
        int m = Integer.parseInt(parts[1].trim());
        int s = Integer.parseInt(parts[2].trim());
        int fraction = 0;
        if (parts.length > 3) {
            String f = parts[3].trim();
            fraction = Integer.parseInt(f);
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
