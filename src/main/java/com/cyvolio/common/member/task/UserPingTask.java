/*
 * Sends workType to one of two services: 0 goes to the keep-alive service and any other value to
 * the ping service. Only work type 1 is reported to a listener. The given user object is never
 * sent; it is only handed back in that report.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 保温: work type 0 keeps the session alive, 1 activates the given user. */
public class UserPingTask extends UserTask {

    private int workType;
    private XLUserInfo user;

    public UserPingTask(XLUserUtil userUtil) {
        super(userUtil);
    }

    public void putWorkType(int workType) {
        this.workType = workType;
    }

    public void putUserObject(XLUserInfo user) {
        this.user = user;
    }

    @Override
    public void execute() {
        JSONObject params = new JSONObject();
        try {
            params.put("workType", workType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request(workType == 0 ? XLUserUtil.KEEPLIVE_REQUEST : XLUserUtil.PINGLIVE_REQUEST, "ping", params);
    }

    @Override
    public boolean fireEvent(XLOnUserListener listener, Bundle params) {
        if (workType == 1) {
            return listener.onUserActivated(errorCode(params), user, getUserData(), errorDesc(params));
        }
        // When a listener is attached, false keeps other work types from reaching the listeners
        // attached to XLUserUtil.
        return false;
    }
}
