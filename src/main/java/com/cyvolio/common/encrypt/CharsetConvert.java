/*
 * Prepares escaped names for URL decoding by escaping the characters a decoder would read
 * differently from what they stand for in the name.
 */
package com.cyvolio.common.encrypt;

/**
 * File names of a torrent come URL-escaped in GB18030, and not always well escaped.
 */
public class CharsetConvert {

    /**
     * Escapes what URL decoding would misread: a '%' that starts no %XX escape, and '+', which
     * stands for itself in these names.
     */
    public static String correctGBUrlCodeString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // For example, "100%+a%2Fb" becomes "100%25%2Ba%2Fb": the first '%' has no two hex
            // digits after it, the '+' stays literal, and %2F remains an escape.
            if (c == '%' && !(i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2)))) {
                sb.append("%25");
            } else if (c == '+') {
                sb.append("%2B");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
