// Stand-in for the cloud push SDK's receiver (com.ezviz.push): takes a push the push service broadcasts and hands it to the app as the SDK's MESSAGE broadcast, extras unchanged.
package com.ezviz.push.sdk.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EZPushReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH = "com.ezviz.push.sdk.android.intent.action.PUSH";
    public static final String ACTION_MESSAGE = "com.ezviz.push.sdk.android.intent.action.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PUSH.equals(intent.getAction())) {
            return;
        }
        Intent message = new Intent(ACTION_MESSAGE);
        message.setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            message.putExtras(intent.getExtras());
        }
        context.sendBroadcast(message);
    }
}
