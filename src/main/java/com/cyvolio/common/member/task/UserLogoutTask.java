/*
 * Posts a logout and stops keep-alive at once, without waiting for the answer; on notification the
 * current user is cleared whatever the error code, so the session ends locally even when the
 * server call fails.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 退出登录: the session ends, here and on the server. */
public class UserLogoutTask extends UserTask {

    public UserLogoutTask(XLUserUtil userUtil) {
        super(userUtil);
    }

    @Override
    public void execute() {
        request(XLUserUtil.LOGINOUT_REQUEST, "logout", new JSONObject());
        getUserUtil().setKeepAlive(false, 0);
    }

    @Override
    public boolean fireEvent(XLOnUserListener listener, Bundle params) {
        getUserUtil().getCurrentUser().clear();
        return listener.onUserLogout(errorCode(params), getUserUtil().getCurrentUser(), getUserData());
    }
}
