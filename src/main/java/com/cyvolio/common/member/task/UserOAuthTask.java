/*
 * Asks the portal service to grant an app key the given scopes, and reports the resulting token,
 * if any, to the listener together with the app key.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvolio.common.member.XLOAuthInfo;

import java.util.List;

/** Grants another app a token for the signed-in user. */
public class UserOAuthTask extends UserTask {

    private String appKey;
    private List<Integer> scopes;
    private XLOAuthInfo authInfo;

    public UserOAuthTask(XLUserUtil userUtil) {
        super(userUtil);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setScopeList(List<Integer> scopes) {
        this.scopes = scopes;
    }

    @Override
    public void execute() {
        JSONObject params = new JSONObject();
        try {
            params.put("appKey", appKey);
            // Scopes go as the list's text, not as a JSON array: a list of 1 and 2 becomes "[1,
            // 2]", and null sends "[]".
            params.put("scopes", scopes != null ? scopes.toString() : "[]");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request(XLUserUtil.PORTAL_REQUEST, "oauth", params);
    }

    @Override
    protected void onResponse(JSONObject response, Bundle result) throws JSONException {
        // authInfo is built only when the answer has a token, with expires and message defaulting
        // to 0 and the empty string; without a token the listener gets whatever authInfo held
        // before, which is null on a first run.
        if (response.has("token")) {
            authInfo = new XLOAuthInfo();
            authInfo.oau_token = response.getString("token");
            authInfo.oau_expires = response.optLong("expires");
            authInfo.oau_message = response.optString("message");
        }
    }

    @Override
    public boolean fireEvent(XLOnUserListener listener, Bundle params) {
        return listener.onOAuthCatched(errorCode(params), appKey, authInfo, getUserData());
    }
}
