// Stand-in for the Getui push SDK's service driver (com.igexin.sdk): the app's push service forwards its lifecycle here; on start it reports the process id, the client id and the online state to the app.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

public class GTServiceManager {
    private static final GTServiceManager INSTANCE = new GTServiceManager();
    private Service service;

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public synchronized void onCreate(Service s) {
        service = s;
        PushManager pm = PushManager.getInstance();
        if (!pm.isOn()) {
            return;
        }
        pm.send(s, GTIntentService.SERVICE_PID, Process.myPid());
        pm.send(s, GTIntentService.CLIENT_ID, pm.getClientid(s));
        pm.send(s, GTIntentService.ONLINE_STATE, true);
    }

    public synchronized int onStartCommand(Service s, Intent intent, int flags, int startId) {
        service = s;
        return Service.START_STICKY;
    }

    public synchronized void onDestroy() {
        if (service != null && PushManager.getInstance().isOn()) {
            PushManager.getInstance().send(service, GTIntentService.ONLINE_STATE, false);
        }
        service = null;
    }

    public void onLowMemory() {
    }
}
