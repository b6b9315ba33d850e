// Stand-in for Firebase's messaging service (com.google.firebase.messaging): started with a message Intent, it calls onMessageReceived; deliver() is the push server's side.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.AppServices;

import java.util.Map;

public class FirebaseMessagingService extends Service {
    static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Hands a data message from a sender to the app's FirebaseMessagingService; false when it has none. */
    public static boolean deliver(Context context, String from, Map<String, String> data) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(RemoteMessage.FROM, from);
        intent.putExtra(RemoteMessage.MESSAGE_TYPE, "gcm");
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        return AppServices.start(context, FirebaseMessagingService.class, intent);
    }
}
