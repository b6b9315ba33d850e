// Stand-in for the Getui push SDK's manager (com.igexin.sdk): starts the app's push service, keeps the client id, and hands pushes to the app's GTIntentService by Intent.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> intentService;
    private boolean on;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's push service; GTServiceManager then reports the client id. */
    public synchronized void initialize(Context context, Class<? extends Service> pushService) {
        on = true;
        context.startService(new Intent(context, pushService));
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    public synchronized void stopService(Context context) {
        if (on) {
            on = false;
            send(context, GTIntentService.ONLINE_STATE, false);
        }
    }

    synchronized boolean isOn() {
        return on;
    }

    /** null until initialize has run */
    public synchronized String getClientid(Context context) {
        if (!on) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    /** Acknowledges a received message; the answer comes back as a FeedbackCmdMessage. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (!isOn() || taskId == null || messageId == null || actionId < 90001 || actionId > 90999) {
            return false;
        }
        send(context, GTIntentService.COMMAND_RESULT, new FeedbackCmdMessage(appId(context), taskId,
                String.valueOf(actionId), "ok", getClientid(context), System.currentTimeMillis()));
        return true;
    }

    /**
     * The push server's side: hands a pass-through message to the app as the SDK does. False while
     * the push service is off.
     */
    public boolean deliver(Context context, String taskId, String messageId, byte[] payload) {
        if (!isOn()) {
            return false;
        }
        send(context, GTIntentService.MESSAGE_DATA, new GTTransmitMessage(appId(context), taskId, messageId,
                context.getPackageName(), getClientid(context), payload));
        return true;
    }

    /** Starts the app's GTIntentService (the registered one, else the one the manifest declares) with one callback. */
    void send(Context context, int kind, Object value) {
        Class<?> target = intentService(context);
        if (target == null) {
            Log.w("PushManager", "no GTIntentService in the app");
            return;
        }
        Intent intent = new Intent(context, target);
        intent.putExtra(GTIntentService.EXTRA_KIND, kind);
        if (value instanceof Integer) {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (Boolean) value);
        } else if (value instanceof String) {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (String) value);
        } else {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (Serializable) value);
        }
        context.startService(intent);
    }

    private synchronized Class<?> intentService(Context context) {
        if (intentService == null) {
            try {
                ServiceInfo[] services = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
                for (ServiceInfo s : services == null ? new ServiceInfo[0] : services) {
                    Class<?> c = Class.forName(s.name, false, context.getClassLoader());
                    if (GTIntentService.class.isAssignableFrom(c)) {
                        intentService = c;
                    }
                }
            } catch (Exception e) {
                Log.w("PushManager", "cannot read the services of the app", e);
            }
        }
        return intentService;
    }

    /** the PUSH_APPID meta-data of the app, else its package name */
    private static String appId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.getString("PUSH_APPID") != null) {
                return meta.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("PushManager", "no application info", e);
        }
        return context.getPackageName();
    }
}
