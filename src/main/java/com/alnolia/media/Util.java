/*
 * Decides whether hardware video decoding may be used: API level 14 or later and a Build.MODEL
 * outside the blocklist, plus, for the MIME overload, a type in the allowed list.
 */
package com.alnolia.media;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;

public class Util {
    private static final String MODEL_BLACK_LIST[] = {
        "2013022",
    };

    private static final String MIME_TYPE_LIST[] = {
        "video/avc"
    };

    private final static ArrayList<String> MODELS;
    private final static ArrayList<String> MIME_TYPES;

    static {
        MODELS = new ArrayList<String>(Arrays.asList(MODEL_BLACK_LIST));
        MIME_TYPES = new ArrayList<String>(Arrays.asList(MIME_TYPE_LIST));
    }

    public static boolean isVideoHardwareDecoderSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                !MODELS.contains(Build.MODEL);
    }

    /**
     * contains compares with exact, case-sensitive equals, so "VIDEO/AVC" or a null mime gives
     * false.
     */
    public static boolean isVideoHardwareDecoderSupported(String mime) {
        return isVideoHardwareDecoderSupported() && MIME_TYPES.contains(mime);
    }
}
