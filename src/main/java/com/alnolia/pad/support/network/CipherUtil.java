package com.alnolia.pad.support.network;

import android.util.Base64;

import com.alnolia.pad.support.config.Prefs;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored account and password, so that they are not kept as plain text.
 */
public class CipherUtil {

    private static final String KEY_NAME = "account_key";

    public static String encrypt(String text) throws Exception {
        byte[] bytes = AppInfo.encrypt(key(), text.getBytes("utf-8"));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        byte[] bytes = AppInfo.decrypt(key(), Base64.decode(text, Base64.NO_WRAP));
        return new String(bytes, "utf-8");
    }

    /** The key is made at random on first use and kept in the app's private preferences. */
    private static synchronized SecretKey key() {
        String key = Prefs.getString(KEY_NAME, null);
        if (key == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            Prefs.putString2(KEY_NAME, key);
        }
        return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }
}
