/*
 * Decodes URL-escaped text in the given charset. An unsupported charset name becomes an unchecked
 * IllegalArgumentException, so callers need no try block.
 */
package com.cyvolio.common.encrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class URLCoder {

    public static String decode(String text, String charsetName) {
        try {
            return URLDecoder.decode(text, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
