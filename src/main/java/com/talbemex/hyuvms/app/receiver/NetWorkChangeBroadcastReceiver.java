/*
 * When a broadcast arrives while Wi-Fi is connected and more than ten seconds have passed since
 * the last accepted one, binds to CheckNewerVerisionService to resume firmware downloads. It then
 * dispatches a tick to UpgradeObserverHub. The previous binding is released only after the new one
 * is requested, so this instance keeps at most one connection.
 */
package com.talbemex.hyuvms.app.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.manager.upgrade.UpgradeObserverHub;
import com.talbemex.hyuvms.ui.control.devices.upgrade.CheckNewerVerisionService;

import java.util.Calendar;

public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
    private CheckNewerVerisionService.LocalBinder upgradeBinder;
    private ServiceConnection serviceConnection;
    /**
     * Starts at 0, so on this instance the first broadcast that finds Wi-Fi connected passes the
     * throttle.
     */
    private long lastCheckTime = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network's state is checked. The broadcast's own action and extras are
        // never read, and mobile data alone never triggers a resume.
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected()){
            long current = Calendar.getInstance().getTimeInMillis();
            long duration = current - lastCheckTime;
            // Example: with lastCheckTime at 100000 ms, a broadcast at 108000 ms (8000 elapsed) is
            // skipped, and one at 111000 ms (11000 elapsed) passes. Exactly 10000 ms is also
            // skipped because the test is strict.
            if (duration > 10 * 1000){
                // Kept before the field is replaced, so the old connection can still be unbound
                // afterwards.
                ServiceConnection previousConnection = serviceConnection;
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        upgradeBinder = (CheckNewerVerisionService.LocalBinder) iBinder;
                        upgradeBinder.resumeDownloads();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {

                    }
                };
                Intent service = new Intent(CustomApplication.getInstance(), CheckNewerVerisionService.class);
                CustomApplication.getInstance().bindService(
                        service, serviceConnection,
                        Context.BIND_AUTO_CREATE);
                if (previousConnection != null) {
                    // Unbinding only after the new bindService call means the service is never
                    // left with zero bindings in between.
                    CustomApplication.getInstance().unbindService(previousConnection);
                }
                UpgradeObserverHub.getInstance().dispatchTick();
                Logger.info("NetWorkChangeBroadcastReceiver", "通知恢复下载");
                // Updated only when the work runs, so skipped broadcasts do not push the
                // ten-second window forward.
                lastCheckTime = current;
            }
        }
    }
}
