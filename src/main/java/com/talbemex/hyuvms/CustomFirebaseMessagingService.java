/*
 * Routes incoming data messages into one of two in-app broadcasts. Messages with no data, or from
 * a sender other than the fixed one, are only logged. If the data has the id key, ext is forwarded
 * to the push SDK action with a marker naming it as that SDK's message. Otherwise, message and ext
 * are forwarded to the CloudMessageReceiver action. Either way, nothing is sent when ext is empty.
 */
package com.talbemex.hyuvms;

import android.content.Intent;
import android.text.TextUtils;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.constant.PushMessageKeys;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Logger.info("CustomFirebaseMessagingService", "From: " + from + ",getMessageType:" + remoteMessage.getMessageType());
        Map<String, String> data = remoteMessage.getData();
        if (data != null && data.size() > 0) {
            Logger.info("CustomFirebaseMessagingService", " onMessage: " + data
                    + " 消息类型: " + data.get(PushMessageKeys.message)
                    + " ext: " + data.get(PushMessageKeys.ext)
                    + " 是否包含ID: " + data.containsKey(PushMessageKeys.idKey));
            // The sender must be non-empty and equal to the fixed string. Messages from any other
            // sender are dropped without a broadcast.
            if (!TextUtils.isEmpty(from) && from.equals("YOUR_FCM_SENDER_ID")) {
                // 萤石push消息
                if (data.containsKey(PushMessageKeys.idKey)) {
                    String ext = data.get(PushMessageKeys.ext);
                    if (!TextUtils.isEmpty(ext)) {
                        // The package is set, so only this app receives the forwarded ext.
                        Intent intent = new Intent("com.ezviz.push.sdk.android.intent.action.MESSAGE");
                        intent.setPackage(getPackageName());
                        intent.putExtra(PushMessageKeys.ext, ext);
                        intent.putExtra(PushMessageKeys.messageFrom,PushMessageKeys.ezvizMessage);
                        sendBroadcast(intent);
                    }
                } else {
                    // 我们自己的push消息
                    String message = data.get(PushMessageKeys.message);
                    String ext = data.get(PushMessageKeys.ext);
                    if (!TextUtils.isEmpty(ext)) {
                        Intent intent = new Intent();
                        intent.setAction("com.talbemex.hyuvms.app.receiver.CloudMessageReceiver");
                        // The package comes from the application instance rather than the service.
                        intent.setPackage(CustomApplication.getInstance().getPackageName());
                        intent.putExtra(PushMessageKeys.message, message);
                        intent.putExtra(PushMessageKeys.ext, ext);
                        sendBroadcast(intent);
                    }
                }
            }
        }
    }
}
