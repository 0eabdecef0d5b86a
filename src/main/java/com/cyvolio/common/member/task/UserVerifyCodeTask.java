/*
 * Fetches the verify-code image with a plain GET of the URL XLUserUtil gives, bypassing request,
 * so no JSON body or common fields are sent. On success the raw body is kept as the image and the
 * error code is 0; on failure the code is ERROR_NETWORK. No description is set on either path.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.httpclient.BaseHttpClientListener;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;

import org.apache.http.Header;

/** 获取验证码: fetches the verify-code image. */
public class UserVerifyCodeTask extends UserTask {

    private String url;
    private byte[] image;

    public UserVerifyCodeTask(XLUserUtil userUtil) {
        super(userUtil);
    }

    @Override
    public void execute() {
        // Kept so the listener is told the same URL that was fetched, even if XLUserUtil's URL
        // changes later.
        url = getUserUtil().getVerifyCodeUrl();
        getUserUtil().getHttpClient().get(getUserUtil().getContext(), url, null, new BaseHttpClientListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                image = responseBody;
                Bundle result = new Bundle();
                result.putInt(ERROR_CODE, 0);
                getUserUtil().notifyListener(UserVerifyCodeTask.this, result);
            }

            @Override
            public void onFailure(Throwable error, byte[] responseBody) {
                Bundle result = new Bundle();
                result.putInt(ERROR_CODE, ERROR_NETWORK);
                getUserUtil().notifyListener(UserVerifyCodeTask.this, result);
            }
        });
    }

    @Override
    public boolean fireEvent(XLOnUserListener listener, Bundle params) {
        return listener.onUserVerifyCodeUpdated(errorCode(params), url, 0, image, getUserData());
    }
}
