/*
 * Forwards info messages to the Android log under the given tag.
 */
package com.cyvolio.common.member;

public class XLLog {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
