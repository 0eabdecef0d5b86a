/*
 * Stores account credentials and the auto-login flag in Prefs, encrypting the account and password
 * with CipherUtil. The getters decrypt them, and any failure is logged and swallowed.
 */
package com.alnolia.pad.business.user.account;

import com.alnolia.logging.DebugLog;
import com.alnolia.pad.support.config.Prefs;
import com.alnolia.pad.support.network.CipherUtil;

/**
 * 账户设置
 */
public class UserSettings extends Prefs {

    /**
     * auto_login is written first, so an exception during encryption can leave the flag saved
     * without the strings.
     */
    public static void saveCredentials(String account, String password, boolean autoLogin) {
        try {
            putBoolean2("auto_login", autoLogin);
            String MD5Account = CipherUtil.encrypt(account);
            String MD5Password = CipherUtil.encrypt(password);
            putString2("ACCOUNT_MD5", MD5Account);
            // The password is kept only when autoLogin is true; otherwise any stored one is
            // removed.
            if (autoLogin) {
                putString2("PASSWORD_MD5", MD5Password);
            } else {
                clearPassword();
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    public static String getAccount() {
        try {
            // Returns null both when nothing is stored and when decryption throws.
            String ckey = getString("ACCOUNT_MD5", null);
            if (ckey != null) {
                return CipherUtil.decrypt(ckey);
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
        return null;
    }

    public static String getPassword() {
        try {
            String ckey = getString("PASSWORD_MD5", null);
            if (ckey != null) {
                return CipherUtil.decrypt(ckey);
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }

        return null;
    }

    public static boolean isAutoLogin() {
        // Defaults to true when no value has been saved.
        return getBoolean("auto_login", true);
    }

    public static void clearPassword() {
        // Writes null under the password key. getPassword returns null whenever that key reads
        // back as null.
        putString2("PASSWORD_MD5", null);
    }
}
