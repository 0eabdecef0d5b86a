/*
 * Builds the HTTP request that fetches a signed-in user's VIP data. It sends device and client
 * parameters, a signature and session cookies taken from a UserPo. doRequest must run before
 * buildGson, which only parses the body that request left behind.
 */
package com.alnolia.pad.business.user.account;

import android.os.Build;

import com.google.gson.Gson;
import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.data.VipInfo;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.RequestHelper;
import com.alnolia.pad.support.config.ChannelConstants;
import com.alnolia.pad.support.network.AppInfo;

/**
 * 获取用户会员信息的请求
 */
public class UserInfoRequest extends HttpRequest {

    UserInfoRequest(UserPo userPo) {
        setUrl("https://busi.vip.example/mobile/getUserInfo");
        // The device id is read once so the imei parameter and the signature below are built from
        // the same value.
        String imei = AppInfo.getDeviceId(KankanPadApplication.appContext);
        int channelId = 269484033;

        addParam("kkuser", "1");
        addParam("respType", "json");
        addParam("client", "android");
        addParam("imei", imei);
        addParam("clientVersion", RequestHelper.getClientVersion());
        addParam("channelId", channelId + "");
        addParam("model", Build.MODEL);
        addParam("special", "forallchannel");
        // The sign is computed from the imei and channelId sent above, so changing either
        // parameter means changing this call too.
        addParam("sign", computeSign(imei, channelId, "SIGN_SALT_PLACEHOLDER"));

        // userID is turned into text by concatenation, while sessionID and jumpKey are passed to
        // addCookie exactly as the UserPo holds them.
        addCookie("userid", "" + userPo.userID);
        addCookie("sessionid", userPo.sessionID);
        addCookie("clientoperationid", "" + ChannelConstants.channelLimit);
        addCookie("jumpkey", userPo.jumpKey);
    }

    /**
     * The parts are joined as text before hashing: imei "abc", channelId 12 and salt "s" hash the
     * string "abc12s".
     */
    public String computeSign(String imei, int channelId, String salt) {
        return RequestHelper.md5(imei + channelId + salt);
    }

    /**
     * A new Gson parses the stored body; a null body yields null, which LoginTask reports as a
     * failed login.
     */
    VipInfo buildGson() {
        String response = getResponseBody();
        return new Gson().fromJson(response, VipInfo.class);
    }
}
