/*
 * Asks the sign-in server for the current user's values and merges the answer into that user. The
 * request body carries only the common fields that UserTask.request adds; the key list set by
 * putReqInfoKeyList is never sent and only travels back to the listener.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** 获取用户信息 of the signed-in user. */
public class UserGetUserInfoTask extends UserTask {

    /**
     * Stays null unless putReqInfoKeyList is called.
     */
    private List<XLUserInfo.USERINFOKEY> keys;

    public UserGetUserInfoTask(XLUserUtil userUtil) {
        super(userUtil);
    }

    /** The values asked for; null asks for all. */
    public void putReqInfoKeyList(List<XLUserInfo.USERINFOKEY> keys) {
        this.keys = keys;
    }

    @Override
    public void execute() {
        request(XLUserUtil.GETUSERINFO_REQUEST, "getUserInfo", new JSONObject());
    }

    @Override
    protected void onResponse(JSONObject response, Bundle result) throws JSONException {
        readUserInfo(response);
    }

    @Override
    public boolean fireEvent(XLOnUserListener listener, Bundle params) {
        return listener.onUserInfoCatched(errorCode(params), keys, getUserUtil().getCurrentUser(), getUserData());
    }
}
