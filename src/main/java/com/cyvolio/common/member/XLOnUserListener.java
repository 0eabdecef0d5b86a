/*
 * Collects the callbacks of the account requests with empty defaults, so a caller extends it and
 * overrides only the results it waits for. Each callback gets an error code, the affected
 * XLUserInfo or another result, and the user data passed with the request. The class is abstract
 * although it declares no abstract methods, so it can only be used through a subclass.
 */
package com.cyvolio.common.member;

import java.util.List;

/**
 * Results of the account requests. Each method returns whether the result should also reach the
 * listeners attached to XLUserUtil; by default it does not.
 */
public abstract class XLOnUserListener {

    public boolean onUserLogin(int errorCode, XLUserInfo userInfo, Object userData, String errorDesc) {
        return false;
    }

    /**
     * Here errorDesc comes second, while onUserLogin and onUserActivated take it last, so an
     * override must match each signature exactly.
     */
    public boolean onUserSessionidLogin(int errorCode, String errorDesc, XLUserInfo userInfo, Object userData) {
        return false;
    }

    public boolean onUserLogout(int errorCode, XLUserInfo userInfo, Object userData) {
        return false;
    }

    public boolean onUserInfoCatched(int errorCode, List<XLUserInfo.USERINFOKEY> keys, XLUserInfo userInfo,
            Object userData) {
        return false;
    }

    public boolean onUserActivated(int errorCode, XLUserInfo userInfo, Object userData, String errorDesc) {
        return false;
    }

    public boolean onUserVerifyCodeUpdated(int errorCode, String url, int codeType, byte[] codeData,
            Object userData) {
        return false;
    }

    public boolean onHighSpeedCatched(int errorCode, XLUserInfo userInfo, xl_hspeed_capacity capacity,
            Object userData) {
        return false;
    }

    public boolean onLixianCatched(int errorCode, XLUserInfo userInfo, xl_lixian_capacity capacity,
            Object userData) {
        return false;
    }

    public boolean onOAuthCatched(int errorCode, String appKey, XLOAuthInfo authInfo, Object userData) {
        return false;
    }

    /**
     * scopeList carries the XLUserScope entries of an app's grant, next to the user's id, nickname
     * and portrait.
     */
    public boolean onOAuthListCatched(int errorCode, String userId, String nickname, String portrait,
            List<XLUserScope> scopeList, Object userData) {
        return false;
    }
}
