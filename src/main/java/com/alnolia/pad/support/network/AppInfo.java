/*
 * Static helpers for package and device facts, plus compression, digest and AES routines built on
 * the library MD5 and ZLIB classes and the standard Cipher API. createKey turns a text seed into a
 * key, which encrypt and decrypt then use.
 */
package com.alnolia.pad.support.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.cyvolio.common.encrypt.MD5;
import com.cyvolio.common.encrypt.PeerID;
import com.cyvolio.common.encrypt.ZLIB;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 应用与设备信息，以及本地缓存内容的编码与加密
 */
public class AppInfo {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static int getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only. A missing package yields null, which
            // the getters turn into "" and 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getProductName(Context context) {
        return context.getPackageName();
    }

    public static String getPeerId(Context context) {
        return PeerID.getPeerId(context);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, in which case an empty string is returned.
        return id != null ? id : "";
    }

    public static String getClientId(Context context) {
        // The client id is the device id, so the two always match.
        return getDeviceId(context);
    }

    /**
     * The native player (hwdecoder and mediaplayer_jni) runs from Android 4.0 on; it plays every
     * format the app lists and makes the thumbnails of local videos.
     */
    public static boolean isPlayerSupported() {
        // API level 14 is Android 4.0.
        return Build.VERSION.SDK_INT >= 14;
    }

    /** MD5 of the text, in hex. */
    public static String digest(String text) {
        return MD5.encrypt(text);
    }

    public static byte[] encodeBytes(byte[] bytes) {
        return ZLIB.encrypt(bytes);
    }

    public static String decodeBytes(byte[] bytes) throws UnsupportedEncodingException {
        // The inflated bytes are read as UTF-8 text.
        return new String(ZLIB.decrypt(bytes), "utf-8");
    }

    /** An AES key made from the seed's MD5. */
    public static SecretKey createKey(String seed) {
        try {
            // The key bytes are the library digest of the seed's UTF-8 bytes, so the same seed
            // always gives the same key.
            return new SecretKeySpec(MD5.encrypt(seed.getBytes("utf-8")), "AES");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encrypt(SecretKey key, byte[] bytes) throws GeneralSecurityException {
        // A new Cipher is made per call, so calls on different threads share no cipher state.
        // PKCS5 padding makes the output a multiple of 16 bytes: 5 input bytes give 16, and 16
        // give 32.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(bytes);
    }

    public static byte[] decrypt(SecretKey key, byte[] bytes) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // doFinal throws a GeneralSecurityException when the key or the padding does not match.
        return cipher.doFinal(bytes);
    }
}
