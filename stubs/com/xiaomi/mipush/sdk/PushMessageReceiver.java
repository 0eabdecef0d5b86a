/*
 * Plain stand-in for the Xiaomi push SDK's receiver base (not served by any registry here); a
 * broadcast to the receiver delivers a message, as the SDK's service would; see README.md.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The stand-in's delivery: a broadcast with the message text as its "content" extra. */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("content")) {
            MiPushMessage message = new MiPushMessage();
            message.setContent(intent.getStringExtra("content"));
            onReceiveMessage(context, message);
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    /**
     * This stub never calls it, so a command's result, such as a registration's, never reaches a
     * subclass.
     */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
