/*
 * Posts an empty body, plus the common fields, to the HSPEED_REQUEST service and reports the
 * current user with a newly made xl_hspeed_capacity. Nothing of the answer is read beyond error
 * code and description.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvolio.common.member.xl_hspeed_capacity;

/** 获取高速通道信息 of the signed-in user. */
public class user_get_high_speed_capacity extends UserTask {

    public user_get_high_speed_capacity(XLUserUtil userUtil) {
        super(userUtil);
    }

    @Override
    public void execute() {
        request(XLUserUtil.HSPEED_REQUEST, "highSpeedCapacity", new JSONObject());
    }

    @Override
    public boolean fireEvent(XLOnUserListener listener, Bundle params) {
        return listener.onHighSpeedCatched(errorCode(params), getUserUtil().getCurrentUser(),
                new xl_hspeed_capacity(), getUserData());
    }
}
