/*
 * Builds the two kinds of video-info request tasks, starts each one at once with the caller's
 * arguments, and returns the running task to the caller. Loading the class first configures the
 * RSA and AES helpers with fixed algorithm and transformation names, so that setup runs before any
 * task can be created. The shared instance keeps no fields of its own. Results come back only
 * through the OnRequestCallback passed to each call.
 */
package com.cyvolio.player.request;

import android.os.Bundle;

import com.cyvolio.player.constant.VideoFormat;
import com.cyvolio.player.helper.AESHelper;
import com.cyvolio.player.helper.RSAHelper;

/**
 * 统一的请求管理器，外部使用的请求都在这里封装成单例模式,请求类型：
 * <p>基本请求
 * 1. 服务器端的云点播请求:<tt>CloudVodInfoRequestDTask</tt>
 * 2. p2s点播请求：<tt>P2SVodInfoRequestDTask</tt>
 */
public class PlayerRequestManager {

    /**
     * Created on the first getInstance call and never cleared afterwards.
     */
    private static PlayerRequestManager instance = null;
    
    static {
        //配置RSA加密信息
        RSAHelper.configure("RSA", "RSA/ECB/NoPadding");
        //配置AES加密信息
        AESHelper.configure("AES", "AES/ECB/PKCS5Padding","SHA1PRNG");
    }
    
    private PlayerRequestManager() {
    }

    /**
     * Creates the instance lazily. The manager holds no state, so every caller gets the same
     * object and calls do not affect each other.
     */
    public static PlayerRequestManager getInstance() {
        if (instance == null) {
            instance = new PlayerRequestManager();
        }
        return instance;
    }

    /**
     * 创建并启动服务器端的云点播请求
     * 
     * @param reqId
     *            请求id
     * @param cid
     *            云点播秘钥
     * @param fileSize
     *            视频文件大小（byte）
     * @param format
     *            视频文件格式
     * @param extras
     *            中转的数据
     * @param callback
     *            回调接口
     */
    public CloudVodInfoRequestDTask createCloudVodInfoTask(int reqId, String url, String gcid, String cid, String name,
            long fileSize, VideoFormat format, Bundle extras, OnRequestCallback callback) {

        // The request id is fixed when the task is built, before startRequest runs. Because the
        // callback methods take a reqId, one callback can serve several tasks.
        CloudVodInfoRequestDTask cloudTask = new CloudVodInfoRequestDTask(reqId);
        cloudTask.startRequest(url, gcid, cid, name, fileSize, format, extras, callback);

        return cloudTask;
    }

    /**
     * 创建并启动P2S点播请求
     */
    public P2SVodInfoRequestDTask createP2SVodInfoTask(String url, Bundle extras, OnRequestCallback callback) {

        // Unlike the cloud task, this one is built without a request id.
        P2SVodInfoRequestDTask p2sTask = new P2SVodInfoRequestDTask();
        p2sTask.startRequest(url, extras, callback);

        return p2sTask;
    }

    /**
     * Receives the outcome of a started task. Both methods have the same parameters, so a failure
     * still delivers a VodInfoPo and the extras.
     */
    public interface OnRequestCallback {
            /**
             * 请求成功
             * 
             * @param reqId
             *            内部定义的请求id.
             * @param vodPo
             *            请求数据
             * @param extras
             *            其它数据附加数据
             */
            public void onRequestSucceeded(int reqId, VodInfoPo vodPo, Bundle extras);

            /**
             * 请求失败
             * 
             * @param reqId
             *            内部定义的请求id.
             * @param vodPo
             *            请求数据
             * @param extras
             *            其它数据附加数据
             */
            public void onRequestFailed(int reqId, VodInfoPo vodPo, Bundle extras);
        }

    /**
     * @see OnRequestCallback
     */
    public static class OnRequestCallbackAdapter implements OnRequestCallback {

            /**
             * Both methods are empty, so a subclass overrides only the outcome it cares about.
             */
            @Override
            public void onRequestSucceeded(int reqId, VodInfoPo vodPo, Bundle extras) {
            }

            @Override
            public void onRequestFailed(int reqId, VodInfoPo vodPo, Bundle extras) {
            }
        }
}
