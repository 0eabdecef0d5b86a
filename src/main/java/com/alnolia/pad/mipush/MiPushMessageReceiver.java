/*
 * Receives callbacks from the push SDK and hands them to the application's push handler.
 * Pass-through messages with non-empty content are forwarded with the content as the message
 * object. Command results are turned into localized status strings, and a successful accept-time
 * result also sends what 1 with arg1 telling whether the two time arguments differ.
 * OpenMainHandler URL-decodes forwarded content and starts MainActivity with it in the
 * "mipush-content" extra.
 */
package com.alnolia.pad.mipush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnolia.pad.KankanPadApplication;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.cyvolio.kankan.pad.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        String content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            // what stays 0 on an obtained message, which distinguishes content messages from the
            // accept-time message sent with what 1.
            Message msg = Message.obtain();
            msg.obj = content;
            KankanPadApplication.getPushReceiver().sendMessage(msg);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Takes the first two command arguments, each null when the list is missing or too short.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
                .get(1) : null);
        String logMsg = "";
        // Each known command uses the same pattern: result code 0 formats a success string with
        // the first argument, and any other code formats a failure string with the reason.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                logMsg = context.getString(R.string.register_success);
            } else {
                logMsg = context.getString(R.string.register_fail);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                logMsg = context.getString(R.string.set_alias_success,
                        cmdArg1);
            } else {
                logMsg = context.getString(R.string.set_alias_fail,
                        message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                logMsg = context.getString(R.string.unset_alias_success,
                        cmdArg1);
            } else {
                logMsg = context.getString(R.string.unset_alias_fail,
                        message.getReason());
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0) {
                logMsg = context.getString(R.string.subscribe_topic_success,
                        cmdArg1);
            } else {
                logMsg = context.getString(R.string.subscribe_topic_fail,
                        message.getReason());
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0) {
                logMsg = context.getString(R.string.unsubscribe_topic_success,
                        cmdArg1);
            } else {
                logMsg = context.getString(R.string.unsubscribe_topic_fail,
                        message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
               
                logMsg = context.getString(R.string.set_accept_time_success,
                        cmdArg1, cmdArg2);
                
                Message msg = Message.obtain();
                msg.what = 1;
                // arg1 is 0 when both time arguments are equal and 1 otherwise. For example,
                // "08:00" and "22:00" give 1, while "00:00" and "00:00" give 0.
                msg.arg1 = (cmdArg1.equals(cmdArg2) ? 0 : 1);
                KankanPadApplication.getPushReceiver().sendMessage(msg);
            } else {
                logMsg = context.getString(R.string.set_accept_time_fail,
                        message.getReason());
            }
        } else {
            // Unknown commands fall back to the reason text supplied by the SDK.
            logMsg = message.getReason();
        }
        if (!TextUtils.isEmpty(logMsg)) {
            Message.obtain().obj = logMsg;
        }
    }
    /**
     * Expects msg.obj to be the raw content string forwarded by onReceiveMessage.
     */
    public static class OpenMainHandler extends Handler {
        
        private Context context;
        
        public OpenMainHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            String content = (String) msg.obj;
            try {
                // An unsupported charset keeps the undecoded content. A malformed escape such as
                // "%zz" raises IllegalArgumentException and drops the message without starting
                // anything.
                content = URLDecoder.decode(content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            }
            Uri uri = Uri.parse(content);
            if (uri != null) {
                
                Intent intent = new Intent();
                // The decoded string, not the parsed Uri, goes into the extra that MainActivity
                // reads.
                intent.putExtra("mipush-content", content);
                intent.setClassName("com.cyvolio.kankan.pad", "com.alnolia.pad.business.homepage.MainActivity");
                // NEW_TASK is required by the platform when starting an activity from a
                // non-activity context such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                KankanPadApplication.appContext.startActivity(intent);
            }
        }
    }
}
