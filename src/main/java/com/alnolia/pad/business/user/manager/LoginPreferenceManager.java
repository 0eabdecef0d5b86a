/*
 * Stores login credentials in preferences, running account and password through CipherUtil, and
 * reads them back decrypted. The getters return null both when nothing is stored and when
 * decryption throws, since every exception is logged and swallowed.
 */
package com.alnolia.pad.business.user.manager;

import com.alnolia.logging.Log;
import com.alnolia.pad.support.manager.PreferenceManager;
import com.alnolia.pad.support.network.CipherUtil;

public class LoginPreferenceManager extends PreferenceManager {

    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String ACCOUNT_MD5 = "ACCOUNT_MD5";
    private static final String PASSWORD_MD5 = "PASSWORD_MD5";

    /**
     * The auto-login flag is written before encryption runs, so if encryption throws, the flag can
     * be saved while the account is not.
     */
    public static void saveLogin(String username, String password, boolean autoLogin) {
        try {
            putBoolean2(KEY_AUTO_LOGIN, autoLogin);
            String encryptAccount = CipherUtil.encrypt(username);
            String encryptPassword = CipherUtil.encrypt(password);
            putString2(ACCOUNT_MD5, encryptAccount);
            // The password is kept only for auto-login; otherwise any stored copy is cleared, so
            // getPassword later returns null.
            if (autoLogin) {
                putString2(PASSWORD_MD5, encryptPassword);
            } else {
                clearPassword();
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    public static String getAccount() {
        String username = null;
        try {
            String encryptAccount = getString(ACCOUNT_MD5, null);
            if (encryptAccount != null) {
                username = CipherUtil.decrypt(encryptAccount);
            }
        } catch (Exception e) {
            Log.logException(e);
        }

        return username;
    }

    public static String getPassword() {
        String password = null;
        try {
            String encryptPassword = getString(PASSWORD_MD5, null);
            if (encryptPassword != null) {
                password = CipherUtil.decrypt(encryptPassword);
            }
        } catch (Exception e) {
            Log.logException(e);
        }

        return password;
    }

    /**
     * Returns true when the flag was never saved.
     */
    public static boolean isAutoLogin() {
        return getBoolean(KEY_AUTO_LOGIN, true);
    }

    public static void clearPassword() {
        // Writes null under the password key.
        putString2(PASSWORD_MD5, null);
    }
}
