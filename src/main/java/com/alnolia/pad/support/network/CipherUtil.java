/*
 * Turns text into the Base64 of its AES encryption and back again, via AppInfo, with a key rebuilt
 * from a fixed seed on each call. NO_WRAP keeps the result on one line.
 */
package com.alnolia.pad.support.network;

import android.util.Base64;

/**
 * Encrypts the stored account and password, so that they are not kept as plain text.
 */
public class CipherUtil {

    private static final String KEY_SEED = "com.cyvolio.kankan.pad.account";

    public static String encrypt(String text) throws Exception {
        byte[] bytes = AppInfo.encrypt(AppInfo.createKey(KEY_SEED), text.getBytes("utf-8"));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        byte[] bytes = AppInfo.decrypt(AppInfo.createKey(KEY_SEED), Base64.decode(text, Base64.NO_WRAP));
        return new String(bytes, "utf-8");
    }
}
