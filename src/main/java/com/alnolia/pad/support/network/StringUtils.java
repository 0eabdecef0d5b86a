/*
 * Small text helpers: a blank check that treats whitespace-only text as empty, and a joiner for
 * display lists.
 */
package com.alnolia.pad.support.network;

import java.util.List;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /** The names separated by " / ", as the detail page shows them. */
    public static String join(List<String> items) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Blank and null names are skipped and the rest are trimmed, so ["A", " ", " B "] gives "A
        // / B". A null list gives "".
        for (String item : items) {
            if (!isEmpty(item)) {
                sb.append(sb.length() > 0 ? " / " : "").append(item.trim());
            }
        }
        return sb.toString();
    }
}
