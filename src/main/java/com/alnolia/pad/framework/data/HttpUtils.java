/*
 * Builds query strings and cookie-style pair lists, reads a response stream into text, and strips
 * a byte-order mark from a body. buildUrl calls encodeParams, which calls encode, so every
 * parameter name and value is URL-encoded as UTF-8; join writes its pairs without encoding.
 */
package com.alnolia.pad.framework.data;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * URL, cookie and body helpers for HttpRequest.
 */
public class HttpUtils {

    /** Appends the parameters as a query string, after '?' or '&' as the URL needs. */
    public static String buildUrl(String url, List<Pair<String, String>> params) {
        String query = encodeParams(params);
        // Null or empty params give an empty query, so the url comes back unchanged.
        if (query.length() == 0) {
            return url;
        }
        // Example: url "list?page=1" with the pair (q, "a b") gives "list?page=1&q=a+b", and url
        // "list" gives "list?q=a+b"; a url that already ends in '?' or '&' gets no extra
        // separator.
        return url + (url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&")) + query;
    }

    /** name=value pairs joined by '&', URL-encoded as UTF-8. */
    public static String encodeParams(List<Pair<String, String>> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Pair<String, String> p : params) {
                // The '&' goes before every pair but the first. A null name or value is encoded as
                // empty, so (k, null) yields "k=".
                sb.append(sb.length() > 0 ? "&" : "").append(encode(p.first)).append('=').append(encode(p.second));
            }
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run.
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** name=value pairs joined by the separator, as in a Cookie header. */
    public static String join(List<Pair<String, String>> pairs, String separator) {
        StringBuilder sb = new StringBuilder();
        // Names and values are appended as they are; a null list throws NullPointerException, and
        // a null value is written as the text "null".
        for (Pair<String, String> p : pairs) {
            sb.append(sb.length() > 0 ? separator : "").append(p.first).append('=').append(p.second);
        }
        return sb.toString();
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4 KB chunks until read reports the end of the stream. The stream is closed
        // here, so callers must not use it afterwards.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** Drops a leading byte-order mark and surrounding white space. */
    public static String normalizeResponse(String body) {
        if (body == null) {
            return null;
        }
        // Only one leading U+FEFF is removed. trim then drops leading and trailing characters up
        // to and including the space character.
        if (body.startsWith("\uFEFF")) {
            body = body.substring(1);
        }
        return body.trim();
    }
}
