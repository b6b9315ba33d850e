/*
 * On each connectivity change, refreshes the session's license state and then cancels any running
 * upgrade through a one-shot binding to CheckNewerVerisionService.
 */
package com.talbemex.hyuvms.app.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.ui.control.devices.upgrade.CheckNewerVerisionService;

public class ConnectReceiver extends BroadcastReceiver {
    private CheckNewerVerisionService.LocalBinder upgradeBinder;
    private ServiceConnection serviceConnection;
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or any action other than CONNECTIVITY_ACTION, returns before any work is
        // done.
        if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            return;
        Logger.info("ConnectReceiver", "网络发生变化");
        CustomApplication.getInstance().getSessionInfo().updateLicenseState();
        // A new connection is created for every broadcast and overwrites the field.
        // BIND_AUTO_CREATE starts the service if it is not already running.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The cast to LocalBinder expects the service to return its in-process binder.
                upgradeBinder = (CheckNewerVerisionService.LocalBinder) iBinder;
                upgradeBinder.cancelUpgrade();
                // Unbinding right after cancelUpgrade keeps the binding alive only for that one
                // call.
                CustomApplication.getInstance().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        Intent service = new Intent(CustomApplication.getInstance(), CheckNewerVerisionService.class);
        CustomApplication.getInstance().bindService(
                service, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }
}
