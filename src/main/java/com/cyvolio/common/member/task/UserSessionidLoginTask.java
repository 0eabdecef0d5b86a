/*
 * Signs in again with the current user's sessionId, which UserTask.request adds to every body, and
 * merges the returned userInfo into that same user without clearing it first. putLoginData must
 * run before execute. The listener gets the current user only when the error code is 0.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 以sessionid的方式登录: the session of the current user signs in again. */
public class UserSessionidLoginTask extends UserTask {

    private int field;
    private String appName;
    private int appVersion;
    private int businessType;

    public UserSessionidLoginTask(XLUserUtil userUtil) {
        super(userUtil);
    }

    public void putLoginData(int field, String appName, int appVersion, int businessType) {
        this.field = field;
        this.appName = appName;
        this.appVersion = appVersion;
        this.businessType = businessType;
    }

    @Override
    public void execute() {
        JSONObject params = new JSONObject();
        try {
            params.put("field", field);
            params.put("appName", appName);
            params.put("appVersion", appVersion);
            // Sent as loginBusinessType, a separate key from the businessType that request adds
            // from XLUserUtil, so both values travel and neither overwrites the other.
            params.put("loginBusinessType", businessType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request(XLUserUtil.LOGIN_SESSIONID_REQUEST, "sessionLogin", params);
    }

    @Override
    protected void onResponse(JSONObject response, Bundle result) throws JSONException {
        readUserInfo(response);
    }

    @Override
    public boolean fireEvent(XLOnUserListener listener, Bundle params) {
        int errorCode = errorCode(params);
        XLUserInfo user = errorCode == 0 ? getUserUtil().getCurrentUser() : null;
        return listener.onUserSessionidLogin(errorCode, errorDesc(params), user, getUserData());
    }
}
