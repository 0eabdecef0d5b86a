/*
 * Posts the app key to the portal service and, once answered, reports the current user's id, nick
 * name and image URL with a scope list. No onResponse is overridden, so nothing of the answer
 * beyond error code and description is read.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvolio.common.member.XLUserScope;

import java.util.ArrayList;

/** The rights another app may ask of the signed-in user. */
public class UserOAuthGetListTask extends UserTask {

    private String appKey;

    public UserOAuthGetListTask(XLUserUtil userUtil) {
        super(userUtil);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void execute() {
        JSONObject params = new JSONObject();
        try {
            params.put("appKey", appKey);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request(XLUserUtil.PORTAL_REQUEST, "oauthList", params);
    }

    @Override
    public boolean fireEvent(XLOnUserListener listener, Bundle params) {
        // The user's values are read at notification time, so they reflect what the current user
        // holds then, not when execute ran.
        XLUserInfo user = getUserUtil().getCurrentUser();
        return listener.onOAuthListCatched(errorCode(params), user.getStringValue(XLUserInfo.USERINFOKEY.UserID),
                user.getStringValue(XLUserInfo.USERINFOKEY.NickName), user.getStringValue(XLUserInfo.USERINFOKEY.ImgURL),
                new ArrayList<XLUserScope>(), getUserData());
    }
}
