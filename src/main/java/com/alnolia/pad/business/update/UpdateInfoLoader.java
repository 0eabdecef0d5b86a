/*
 * Fetches update information over HTTP and hands the result to a Handler. As the HttpRequest
 * listener, onStart fills in the request URL with the running version name, the Android release
 * and the partner channel, and onResponse parses the body and posts it as message 1. The payload
 * is an UpdateInfoPo, or null when parsing fails. UpdateManager owns the Handler and reads message
 * 1 to decide what to show.
 */
package com.alnolia.pad.business.update;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnolia.logging.Logger;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.support.config.PartnerInfo;
import com.alnolia.pad.support.widget.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoLoader implements HttpRequest.RequestListener {
    public static final Logger LOG = Logger.getLogger(UpdateInfoLoader.class);
    private Context context;
    private Handler handler;

    public UpdateInfoLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onStart(HttpRequest request) {
        String currVer = AppVersionHelper.getVersionName(context);
        String androidVer = Build.VERSION.RELEASE;
        RequestBuilder builder = new RequestBuilder("http://update.example/android_pad_check_version/", 1);
        builder.appendParam("ver", currVer);
        builder.appendParam("os", androidVer);
        builder.appendParam("channel", PartnerInfo.partnerId);
        request.setUrl(builder.toString());
    }

    @Override
    public void onResponse(int errorCode, String response, HttpRequest request) {
        // With no handler the response is dropped without being parsed.
        if (null != handler) {
            UpdateInfoPo updateInfo = parseUpdateInfo(response); // 解析更新信息
            Message msg = handler.obtainMessage(1, updateInfo);
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns null for an empty body, for invalid JSON, or when the body has no "data" object;
     * otherwise Gson maps the fields of "data" onto UpdateInfoPo.
     */
    private UpdateInfoPo parseUpdateInfo(String resultString) {
        if (!TextUtils.isEmpty(resultString)) {
            try {
                JSONObject jo = new JSONObject(resultString);
                if (jo != null) {
                    JSONObject data = jo.optJSONObject("data");
                    if (data != null) {
                        return new Gson().fromJson(data.toString(), UpdateInfoPo.class);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
