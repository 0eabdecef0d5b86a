/*
 * Builds the request that fetches a logged-in user's account and VIP details, then turns the reply
 * into a VipInfo. The constructor sets the endpoint and two kinds of parameters. The common ones
 * identify the device, client build, channel and model, and carry a signature. The user ones come
 * from the UserPo session. request() must run before parseVipInfo, because parsing reads the
 * stored response.
 */
package com.alnolia.pad.business.user.manager;

import android.os.Build;

import com.google.gson.Gson;
import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.data.VipInfo;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.RequestHelper;
import com.alnolia.pad.support.manager.ConstantManager;
import com.alnolia.pad.support.network.AppInfo;

public class LoadAccountInfoDTask extends DataTask {
	
	LoadAccountInfoDTask(UserPo user) {
		setUrl("http://busi.vip.example/mobile/getUserInfo");
		String imeiId = AppInfo.getDeviceId(KankanPadApplication.appContext);
		// 公共参数，固定
		addParam("respType", "json");
		addParam("client", "android");
		addParam("imei", imeiId);
		addParam("clientVersion", RequestHelper.getClientVersion());
		int channelId = 269484033;
		addParam("channelId", String.valueOf(channelId));
		addParam("model",  Build.MODEL);
		// The signature hashes the device id, the decimal channel id and the third argument joined
		// with no separator, so a change to any of them changes it.
		String sign = makeSign(imeiId, channelId, "SIGN_SECRET");
		addParam("sign", sign);
		// 用户请求必须的参数
		addUserParam("userid", "" + user.userID);
		addUserParam("sessionid", user.sessionID);
		addUserParam("clientoperationid", "" + ConstantManager.secondCode);
		addUserParam("jumpkey", user.jumpKey);
	}
	
	public String makeSign(String imeiId, int channelId, String thirdCode) {
		return RequestHelper.md5(imeiId + channelId + thirdCode);
	}
	
	VipInfo parseVipInfo() {
        String json = getResponse();
		// Gson returns null for a null response body; the caller treats a null VipInfo as a failed
		// load.
		VipInfo vipInfo = new Gson().fromJson(json, VipInfo.class);
		return vipInfo;
	}

}
