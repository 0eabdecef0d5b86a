/*
 * Forwards info messages to the Android log under the given tag.
 */
package com.cyvolio.common.lixian;

public class XLLixianLog {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
