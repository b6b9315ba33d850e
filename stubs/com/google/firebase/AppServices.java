// Part of the Firebase stand-ins (com.google.firebase): finds the app's service that extends one of the SDK's service classes, as the SDK finds it in the manifest, and starts it.
package com.google.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

public final class AppServices {
    private AppServices() {
    }

    /** Starts the app's subclass of base with the intent's action and extras; false when the app declares none. */
    public static boolean start(Context context, Class<?> base, Intent intent) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo s : services == null ? new ServiceInfo[0] : services) {
                Class<?> c = Class.forName(s.name, false, context.getClassLoader());
                if (base.isAssignableFrom(c) && c != base) {
                    intent.setClass(context, c);
                    context.startService(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w("Firebase", "cannot read the services of the app", e);
        }
        return false;
    }

    /** the running application (the SDK's getInstance() methods take no context) */
    public static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
