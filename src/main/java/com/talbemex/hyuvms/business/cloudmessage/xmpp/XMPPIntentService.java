/*
 * Android Service whose lifetime drives XmppPushManager: onCreate queues startPushing through
 * ThreadPoolManager's executeSingle and calls startForeground, and onDestroy calls stopPushing and
 * stopForeground. Callers start it with the intent from newIntent, whose action string is this
 * class's full name, limited to this app's package.
 */
package com.talbemex.hyuvms.business.cloudmessage.xmpp;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.util.ThreadPoolManager;

/**
 * This class is to manage the notification service and connection
 * to the server.
 */
public class XMPPIntentService extends Service {

    /**
     * Create a intent with action:com.talbemex.hyuvms.business.cloudmessage.xmpp.XMPPIntentService
     * @return Intent
     */
    public static Intent newIntent() {
        Intent intent = new Intent();
        intent.setAction("com.talbemex.hyuvms.business.cloudmessage.xmpp.XMPPIntentService");
        intent.setPackage(CustomApplication.getInstance().getPackageName());
        return intent;
    }

    public void startXmpp() {
        Log.i("XMPPIntentService", "XMPPIntentService  开启服务");
        XmppPushManager.getInstance().startPushing();
    }

    public void stopXmpp() {
        Log.i("XMPPIntentService", "XMPPIntentService  关闭服务");
        XmppPushManager.getInstance().stopPushing();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("XMPPIntentService", "XMPPIntentService  onCreate");

        // startPushing is handed to ThreadPoolManager.executeSingle instead of being called
        // directly in onCreate.
        ThreadPoolManager.getInstance().executeSingle(new Runnable() {
            @Override
            public void run() {
                startXmpp();
            }
        });

        startForeground(0, new Notification());
    }

    @Override
    public void onDestroy() {
        Log.i("XMPPIntentService", "XMPPIntentService  onDestroy");

        // stopPushing does its logout and disconnect on its own thread, so onDestroy returns
        // without waiting for them.
        stopXmpp();
        stopForeground(true);

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("XMPPIntentService", "XMPPIntentService  onStartCommand");

        // The incoming flags are replaced by 0 before the superclass call, whose return value
        // becomes the restart mode.
        return super.onStartCommand(intent, 0, startId);
    }
}
