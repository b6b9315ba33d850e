/*
 * Handles device-upgrade broadcasts by their action string. Most branches bind to
 * CheckNewerVerisionService with BIND_AUTO_CREATE and call LocalBinder methods once connected. The
 * HasDeviceUpdatable branch instead only pauses UpgradeObserverHub. Each bind uses a new anonymous
 * ServiceConnection that captures the extras read from the intent. The binder calls run later in
 * onServiceConnected, after onReceive has returned, and every callback stores its binder in the
 * shared upgradeBinder field before using it.
 */
package com.talbemex.hyuvms.app.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.manager.upgrade.UpgradeObserverHub;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.devices.upgrade.CheckNewerVerisionService;

/**
 * 接收设备升级相关的广播
 */

public class DevcieUpdateBroadcastReceiver extends BroadcastReceiver {
    /**
     * Holds the binder from whichever connection connected most recently; each callback overwrites
     * it before calling it.
     */
    private CheckNewerVerisionService.LocalBinder upgradeBinder;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions that match none of the strings below fall through and do nothing.
        String action = intent.getAction();
        if (action.equals("com.talbemex.hyuvms.business.deviceUpdate.AutoLoginEnd")) {
            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    upgradeBinder = (CheckNewerVerisionService.LocalBinder) iBinder;
                    // The device list is read when the service connects, not when the broadcast
                    // arrived.
                    upgradeBinder.checkDevices(DeviceManager.getInstance().getDevices());
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };
            Intent service = new Intent(CustomApplication.getInstance(), CheckNewerVerisionService.class);
            CustomApplication.getInstance().bindService(
                    service, serviceConnection,
                    Context.BIND_AUTO_CREATE);

        } else if ("com.talbemex.hyuvms.business.deviceUpdate.HasDeviceUpdatable".equals(action)) {
            //有可升级设备
            UpgradeObserverHub.getInstance().pause();
        } else if ("com.talbemex.hyuvms.business.deviceUpdate.UpdateFinishedAndReboot".equals(action)) {
            //升级完成并重启设备
            long deviceId = intent.getLongExtra("reboot_device_id", -1);
            // A missing reboot_device_id yields the default of -1, which skips this whole branch;
            // a missing firmware_file_path extra yields null.
            String firmwareFilePath = intent.getStringExtra("firmware_file_path");
            if (deviceId != -1) {
                // The session is looked up before binding, so the connection uses the device as it
                // was found at broadcast time.
                DeviceSession deviceSession = DeviceManager.getInstance().getDevice(deviceId);
                ServiceConnection serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        upgradeBinder = (CheckNewerVerisionService.LocalBinder) iBinder;
                        // These four calls run one after another in the connection callback on the
                        // main thread, using the device and file path captured from the broadcast.
                        upgradeBinder.startDeviceUpgrade(deviceSession);
                        upgradeBinder.startDelayedRegister();
                        upgradeBinder.deleteStalePackage(firmwareFilePath);
                        upgradeBinder.notifyUpdatable();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {

                    }
                };

                Intent service = new Intent(CustomApplication.getInstance(), CheckNewerVerisionService.class);
                CustomApplication.getInstance().
                        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else if ("com.talbemex.hyuvms.business.deviceUpdate.checkBrokenWhenLoginAPP".equals(action)) {
            //检测断点续传
            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    upgradeBinder = (CheckNewerVerisionService.LocalBinder) iBinder;
                    // startCachePendingCheck takes no arguments, so this branch reads no extras
                    // from the intent.
                    upgradeBinder.startCachePendingCheck();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };
            Intent service = new Intent(CustomApplication.getInstance(), CheckNewerVerisionService.class);
            CustomApplication.getInstance().bindService(
                    service, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } else if ("com.talbemex.hyuvms.business.deviceUpdate.downloadAutomatically".equals(action)) {
            //自动下载固件
            final boolean automatically = intent.getBooleanExtra("download_automatically", false);
            // A missing download_automatically extra gives false, which turns automatic firmware
            // download off.
            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    upgradeBinder = (CheckNewerVerisionService.LocalBinder) iBinder;
                    upgradeBinder.setDownloadEnabled(automatically);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };
            Intent service = new Intent(CustomApplication.getInstance(), CheckNewerVerisionService.class);
            CustomApplication.getInstance().bindService(
                    service, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } else if ("com.talbemex.hyuvms.business.deviceUpdate.deviceAdded".equals(action)) {
            //添加新的设备之后，检测升级信息
            final long deviceId = intent.getLongExtra("reboot_device_id", -1);
            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    upgradeBinder = (CheckNewerVerisionService.LocalBinder) iBinder;
                    // The id comes from the same reboot_device_id key as the reboot branch, but
                    // the session is looked up only once the service connects, and -1 is not
                    // filtered here.
                    DeviceSession deviceSession = DeviceManager.getInstance().getDevice(deviceId);
                    upgradeBinder.checkSingleDevice(deviceSession);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };
            Intent service = new Intent(CustomApplication.getInstance(), CheckNewerVerisionService.class);
            CustomApplication.getInstance().bindService(
                    service, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } else if ("com.talbemex.hyuvms.business.deviceUpdate.deviceDelte".equals(action)) {
            //删除固件缓存记录
            final String firmwareDownloadUrl = intent.getStringExtra("firmware_package_url");
            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    upgradeBinder = (CheckNewerVerisionService.LocalBinder) iBinder;
                    // deleteStalePackage receives the package download URL taken from the
                    // firmware_package_url extra.
                    upgradeBinder.deleteStalePackage(firmwareDownloadUrl);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };
            Intent service = new Intent(CustomApplication.getInstance(), CheckNewerVerisionService.class);
            CustomApplication.getInstance().bindService(
                    service, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } else if ("com.talbemex.hyuvms.business.deviceUpdate.autoCheckUpgrade".equals(action)) {
            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    upgradeBinder = (CheckNewerVerisionService.LocalBinder) iBinder;
                    // Same call as the AutoLoginEnd branch: every device known at connection time
                    // is checked.
                    upgradeBinder.checkDevices(DeviceManager.getInstance().getDevices());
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
}
