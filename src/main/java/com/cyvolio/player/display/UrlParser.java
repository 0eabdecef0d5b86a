/*
 * Pulls a kind, a group and a hexadecimal code out of a gateway URL, and recognises file paths
 * that end in ".xv". parseUrl returns null for empty input, a foreign host, a missing prefix,
 * fewer than four path segments, or any exception thrown while parsing.
 */
package com.cyvolio.player.display;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class UrlParser {

    /**
     * Result holder. kind and group are upper-cased path segments, and code is the fourth segment
     * read as hexadecimal.
     */
    public static class ParsedUrl {
        public String kind;

        public String group;

        public long code;
    }
    
    public static ParsedUrl parseUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return null;
        }
        final String host = "video-gateway.example";
        
        if(!url.contains(host)) {
            return null;
        }
        
        ParsedUrl parsedUrl = null;
        try {
            // Decoding first lets a percent-encoded URL still match the prefix and split on
            // literal slashes.
            url = Uri.decode(url);

            String prefix = "http://video-gateway.example:8080/";
            
            int start = url.indexOf(prefix);
            if(start == -1) {
                return null;
            }
            
            url = url.substring(prefix.length());
            // Segments are counted after the prefix: segment 0 is skipped, 1 is the kind, 2 the
            // group and 3 the code. For example, "x/mp4/hd/1f" gives kind "MP4", group "HD" and
            // code 31.
            String[] parts = url.split("/");
            if(null==parts || parts.length < 4) {
               return null; 
            }
            
            ParsedUrl result = new ParsedUrl();
            
            String kind = parts[1].toUpperCase(Locale.getDefault());
            String group = parts[2].toUpperCase(Locale.getDefault());
            String strCode = parts[3];
            
            result.kind = kind;
            result.group = group;
            // A code that is not hexadecimal throws NumberFormatException. The catch below
            // swallows it, so parsedUrl stays null.
            result.code = Long.parseLong(strCode, 16);
            parsedUrl = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return parsedUrl;
    }
    
    public static boolean isXvFile(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return false;
        }
        
        // Locale.US keeps the lower-casing independent of the device language, so "CLIP.XV" also
        // matches.
        String temp = filePath.toLowerCase(Locale.US);
        return temp.endsWith(".xv");
    }
}
