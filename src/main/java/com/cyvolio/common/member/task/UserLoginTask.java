/*
 * Signs in with a name and password: execute empties the current user and posts the credentials,
 * and the answer's userInfo then fills that emptied user. The put methods must run before execute,
 * because execute reads the fields once to build the body. The listener receives the filled
 * current user only when the error code is 0.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvolio.common.encrypt.MD5;

/** 登录: name and password; the answer is the signed-in user. */
public class UserLoginTask extends UserTask {

    private String userName;
    private boolean isPhoneNumber;
    private String password;
    private String passwordCheckNum;
    private String verifyCode;
    private String verifyCookie;

    public UserLoginTask(XLUserUtil userUtil) {
        super(userUtil);
    }

    public void putUserName(String userName, boolean isPhoneNumber) {
        this.userName = userName;
        this.isPhoneNumber = isPhoneNumber;
    }

    public void putPassword(String password, String passwordCheckNum) {
        this.password = password;
        this.passwordCheckNum = passwordCheckNum;
    }

    public void putVerifyInfo(String verifyCode, String verifyCookie) {
        this.verifyCode = verifyCode;
        this.verifyCookie = verifyCookie;
    }

    @Override
    public void execute() {
        // Cleared before request runs, so the sessionId that request adds comes from the emptied
        // user, and no value of a previous user survives the merge of the new userInfo.
        getUserUtil().getCurrentUser().clear();
        JSONObject params = new JSONObject();
        try {
            params.put("userName", userName);
            params.put("isPhoneNumber", isPhoneNumber);
            // The password is hashed before sending; a null password is hashed as the empty string
            // rather than left out.
            params.put("password", MD5.encrypt(password != null ? password : ""));
            params.put("passwordCheckNum", passwordCheckNum);
            params.put("verifyCode", verifyCode);
            params.put("verifyCookie", verifyCookie);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request(XLUserUtil.LOGIN_REQUEST, "login", params);
    }

    @Override
    protected void onResponse(JSONObject response, Bundle result) throws JSONException {
        readUserInfo(response);
    }

    @Override
    public boolean fireEvent(XLOnUserListener listener, Bundle params) {
        int errorCode = errorCode(params);
        XLUserInfo user = errorCode == 0 ? getUserUtil().getCurrentUser() : null;
        return listener.onUserLogin(errorCode, user, getUserData(), errorDesc(params));
    }
}
