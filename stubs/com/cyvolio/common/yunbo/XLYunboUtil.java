/*
 * Stand-in for the cloud-play (yunbo) SDK, which no registry serves: a small client written from
 * its callers that asks the cloud-play service (here the stand-in server, host yunbo.example)
 * over plain HTTP with JSON, and answers each request on the main thread; see README.md.
 */
package com.cyvolio.common.yunbo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XLYunboUtil {

    /** The result code of an answer that could not be had: no session, or the service unreachable. */
    public static final int RESULT_UNREACHABLE = -1;

    private static final String SERVICE = "http://yunbo.example/";
    private static final XLYunboUtil instance = new XLYunboUtil();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private XLYB_INITDATA initData;
    private int requestId;

    public static XLYunboUtil getInstance() {
        return instance;
    }

    public boolean init(Context context, XLYB_INITDATA initData) {
        this.initData = initData != null && initData.userIsLogin ? initData : null;
        return this.initData != null;
    }

    public void uninit() {
        initData = null;
    }

    public int addVideo2Favorite(final XLYB_ADDVIDEO[] videos, final Object reqdata, final XLYunboListener listener) {
        JsonObject body = new JsonObject();
        body.add("videos", gson.toJsonTree(videos));
        return request("favorite", body, new Answer() {
            @Override
            public void deliver(int result, JsonObject reply) {
                listener.OnAddVideo2Favorite(result, SERVICE, videos.length, videos, reqdata);
            }
        });
    }

    public int obtainVideoList(int count, int offset, int type, int order, final Object reqdata,
            final XLYunboListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("count", count);
        body.addProperty("offset", offset);
        return request("list", body, new Answer() {
            @Override
            public void deliver(int result, JsonObject reply) {
                XLYB_VODINFO[] videos = reply == null ? null : gson.fromJson(reply.get("videos"), XLYB_VODINFO[].class);
                listener.OnObtainVideoList(result, SERVICE, videos == null ? 0 : videos.length, videos,
                        reply == null ? 0 : reply.get("total").getAsInt(), reqdata);
            }
        });
    }

    public int obtainBtSubfileList(final String btHash, int count, int offset, final Object reqdata,
            final XLYunboListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("hash", btHash);
        body.addProperty("count", count);
        body.addProperty("offset", offset);
        return request("bt", body, new Answer() {
            @Override
            public void deliver(int result, JsonObject reply) {
                XLYB_BTSUBFILE[] files = reply == null ? null : gson.fromJson(reply.get("files"), XLYB_BTSUBFILE[].class);
                listener.OnObtainBtSubfileList(result, SERVICE, files == null ? 0 : files.length, btHash, files,
                        reply == null ? 0 : reply.get("total").getAsInt(), reqdata);
            }
        });
    }

    public int obtainVideoPlayUrl(final XLYB_REQPLAYINFO request, final Object reqdata, final XLYunboListener listener) {
        JsonObject body = new JsonObject();
        body.add("request", gson.toJsonTree(request));
        return request("play", body, new Answer() {
            @Override
            public void deliver(int result, JsonObject reply) {
                XLYB_PLAYINFO playInfo = reply == null ? null : gson.fromJson(reply, XLYB_PLAYINFO.class);
                if (playInfo != null) {
                    playInfo.reqdata = request;
                }
                listener.OnObtainVideoPlayUrl(result, SERVICE, playInfo == null ? 0 : 1, playInfo, reqdata);
            }
        });
    }

    private interface Answer {
        /** The service's result code and its reply; no reply when it could not be had. */
        void deliver(int result, JsonObject reply);
    }

    /** Posts the body, with the user's id and session, to the service; the answer comes on the main thread. */
    private int request(final String path, final JsonObject body, final Answer answer) {
        final XLYB_INITDATA user = initData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject reply = null;
                if (user != null) {
                    body.addProperty("userid", user.userId);
                    body.addProperty("session", user.userSessionId);
                    reply = post(path, body);
                }
                final JsonObject result = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.deliver(result == null ? RESULT_UNREACHABLE : result.get("result").getAsInt(), result);
                    }
                });
            }
        }).start();
        return ++requestId;
    }

    private JsonObject post(String path, JsonObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(gson.toJson(body).getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return gson.fromJson(bytes.toString("UTF-8"), JsonObject.class);
        } catch (IOException e) {
            return null;
        }
    }
}
