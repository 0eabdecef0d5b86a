package com.cyvolio.player.request;

import android.os.Bundle;

/**
 * @see PlayerRequestManager$OnRequestCallback
 */
public class PlayerRequestManager$OnRequestCallbackAdapter implements PlayerRequestManager$OnRequestCallback {

        @Override
        public void onRequestSucceeded(int reqId, VodInfoPo vodPo, Bundle extras) {
        }

        @Override
        public void onRequestFailed(int reqId, VodInfoPo vodPo, Bundle extras) {
        }
    }
