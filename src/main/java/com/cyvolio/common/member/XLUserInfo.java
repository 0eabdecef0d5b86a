/*
 * Stores the user's values as strings in an EnumMap keyed by USERINFOKEY, so each key holds at
 * most one value. Access is synchronized on the instance, so threads can set and read values
 * together. Numbers are parsed only when read.
 */
package com.cyvolio.common.member;

import java.util.EnumMap;
import java.util.Map;

/**
 * The signed-in user's values, by key; the sign-in server names each value by its key.
 */
public class XLUserInfo {

    public enum USERINFOKEY {
        UserID, UserNewNo, NickName, UserName, Account, AllowScore, City, Country, EncryptedPassword,
        ExpireDate, ImgURL, IsAutoDeduct, isExpVip, IsRemind, IsSpecialNum, IsSubAccount, IsVip, JumpKey,
        Order, PasswordCheckNum, PayId, PayName, Rank, Role, SessionID, TodayScore, VasType, VipDayGrow,
        VipGrow, vip_level
    }

    private final Map<USERINFOKEY, String> values = new EnumMap<USERINFOKEY, String>(USERINFOKEY.class);

    public synchronized void setValue(USERINFOKEY key, String value) {
        values.put(key, value);
    }

    public synchronized void clear() {
        values.clear();
    }

    public synchronized String getStringValue(USERINFOKEY key) {
        return values.get(key);
    }

    public int getIntValue(USERINFOKEY key) {
        // Narrows by a cast that keeps the low 32 bits, so "4294967297" gives 1.
        return (int) getLongValue(key);
    }

    public long getLongValue(USERINFOKEY key) {
        String value = getStringValue(key);
        try {
            // The value is trimmed first, and a missing or unparsable value reads as 0: " 42 "
            // gives 42, and "abc" gives 0.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
