package com.cyvolio.player.request;

import android.os.Bundle;

public interface PlayerRequestManager$OnRequestCallback {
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
