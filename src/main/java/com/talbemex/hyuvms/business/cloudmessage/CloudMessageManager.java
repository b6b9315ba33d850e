/*
 * Turns cloud alarm push on and off for devices through one lazily created shared instance. Each
 * device is tracked in two stores, the alarm-host notifier and the device sync registry, and its
 * saved audio mode (1 on, 0 off) marks whether it is enabled. Enabling and disabling run checks
 * first, then change the stores, and undo earlier steps in reverse order when a later step fails.
 * Push registration, by token or through the XMPP service when the country value is 248, is
 * changed only while no device is upgrading. The bulk methods walk the device list and act only on
 * devices whose audio mode is 1.
 */
package com.talbemex.hyuvms.business.cloudmessage;

import android.text.TextUtils;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.cloudmessage.registration.PushRegistrar;
import com.talbemex.hyuvms.business.cloudmessage.registration.PushTokenProvider;
import com.talbemex.hyuvms.business.cloudmessage.xmpp.XMPPIntentService;
import com.talbemex.hyuvms.business.service.DownloadManager;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import java.util.List;

/**
 * 云消息推送管理类
 */
public class CloudMessageManager implements DownloadManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CloudMessageManager instance = null;
    private PushRegistrar pushRegistrar = null;
    /**
     * Changed together with deviceSync; when one of the two stores fails, the other is rolled back
     * so both stay in step.
     */
    private volatile AlarmHostNotifier alarmHostNotifier = null;
    private volatile CloudMessageDeviceSync deviceSync = null;

    private CloudMessageManager() {
        pushRegistrar = new PushRegistrar();
        alarmHostNotifier = new AlarmHostNotifier();
        deviceSync = new CloudMessageDeviceSync();
    }

    /**
     * 单例获取CloudMessageManager
     * @return CloudMessageManager
     */
    public static synchronized DownloadManager getInstance() {
        // The class-level lock makes the null check and the creation one step, so calls that race
        // on first use still build a single instance.
        if (instance == null) {
            instance = new CloudMessageManager();
        }
        return instance;
    }

    /**
     * Enables push for one device and returns true once it is in both stores and saved with audio
     * mode 1; any failure dispatches an error or rolls back and returns false. The do/while(false)
     * lets each break jump to the one return.
     */
    @Override
    public synchronized boolean startDownload(DeviceSession device) {
        boolean ret = false;
        do {
            // 1.检查参数合法性
            if (null == device) {
                ErrorTranslator.getInstance().dispatch(5606);
                break;
            }
            // 2.检查当前网络是否正常
            if (!NetworkUtils.isNetworkConnected()) {
                ErrorTranslator.getInstance().dispatch(5600);
                break;
            }

            //3.检查GCM推送ID（248 时使用XMPP服务，无需推送ID）
            String registrationId = null;
            // Read once and reused at step 6, so the token check and the registration always take
            // the same branch.
            int countryCode = SystemConfig.getInstance().getCountryValue();
            if(countryCode != 248){
                // The token is fetched before any store changes, so an empty token fails with
                // nothing to undo.
                registrationId = PushTokenProvider.fetchAndStoreToken();
                Logger.info("4500_CLOUD_MESSAGE", "openDeviceCloudMessage GCM registerID " + registrationId);
                if(TextUtils.isEmpty(registrationId)){
                    ErrorTranslator.getInstance().dispatch(5400);
                    break;
                }
            }

            // 4.记录设备，失败时回退
            boolean alarmDownloaded = alarmHostNotifier.setAlarmHost(device);
            // Nothing has changed yet, so no rollback is needed here.
            if (!alarmDownloaded) break;
            // Undoes the first store so the device is not left recorded in only one of them.
            if (!deviceSync.addDevice(device)) {
                alarmHostNotifier.resetAlarmHost(device);
                break;
            }
            // 5.判断是否有升级设备
            boolean hasUpdates = DeviceManager.getInstance().hasUpgradingDevice();
            // While any device is upgrading, registration is skipped, but the device is still
            // saved with mode 1 below and true is returned.
            if (!hasUpdates) {
                // 6.注册GCM推送或启动XMPP服务
                if(countryCode != 248){
                    ret = pushRegistrar.register(true, registrationId);
                }else{
                    CustomApplication.getInstance().startService(XMPPIntentService.newIntent());
                    // Starting the XMPP service gives no result, so it always counts as success.
                    ret = true;
                }

                // 7.注册失败回退持久化
                if (!ret) {
                    // Undoes step 4 in reverse order.
                    deviceSync.deleteDevice(device);
                    alarmHostNotifier.resetAlarmHost(device);
                    break;
                }
            }
            // 8.更新设备
            device.setAudioMode(1);
            // Mode 1 is the flag that pauseAll, resumeAll and clearTasks use to pick devices.
            DeviceManager.getInstance().updateDevice(device, false);
            // Also covers the upgrading case, where ret was never set at step 6.
            ret = true;

        } while (false);
        return ret;
    }

    /**
     * Registers push with the given id only, without touching either store or any device; returns
     * the registrar's result.
     */
    @Override
    public synchronized boolean stopDownload(String registerId) {
        boolean ret = false;
        do {
            // 1.检查参数合法性
            if (TextUtils.isEmpty(registerId)) {
                ErrorTranslator.getInstance().dispatch(5606);
                break;
            }
            // 2.检查当前网络是否正常
            if (!NetworkUtils.isNetworkConnected()) {
                ErrorTranslator.getInstance().dispatch(5600);
                break;
            }
            // 3.注册推送
            ret = pushRegistrar.register(true, registerId);
        } while (false);
        return ret;

    }

    /**
     * Calls setAlarmHost for every device with mode 1 and ignores each result, so one failure
     * neither stops the loop nor rolls anything back.
     */
    @Override
    public synchronized void pauseAll() {
        do {
            // 判断当前网络
            if (!NetworkUtils.isNetworkConnected()) {
                // 网络未连接，返回错误信息
                ErrorTranslator.getInstance().dispatch(5600);
                break;
            }
            List<DeviceSession> devices = DeviceManager.getInstance().getDevices();
            for (DeviceSession device :
                    devices) {
                if (device.getAudioMode() == 1) {
                    alarmHostNotifier.setAlarmHost(device);
                }
            }
        } while (false);
    }

    /**
     * Disables push for one device, the reverse of startDownload: clears the alarm host, removes
     * it from the registry, saves mode 0, then unregisters when no device is upgrading.
     */
    @Override
    public synchronized boolean isDownloading(DeviceSession device) {
        boolean ret = false;
        do {
            // 1.检查参数合法性
            if (null == device) {
                ErrorTranslator.getInstance().dispatch(5606);
                break;
            }
            // 2.检查当前网络是否正常
            if (!NetworkUtils.isNetworkConnected()) {
                ErrorTranslator.getInstance().dispatch(5600);
                break;
            }

            //3.获取GCM推送ID
            String registrationId = null;
            int countryCode = SystemConfig.getInstance().getCountryValue();
            if(countryCode != 248){
                // The token is needed to unregister at step 7; an empty token stops before any
                // store changes.
                registrationId = PushTokenProvider.fetchAndStoreToken();
                if(TextUtils.isEmpty(registrationId)){
                    ErrorTranslator.getInstance().dispatch(5400);
                    break;
                }
            }

            // 4.清除设备记录，失败时回退
            boolean alarmDownloaded = alarmHostNotifier.resetAlarmHost(device);
            if (!alarmDownloaded) break;
            // 5.移除设备
            boolean hasUpdates = deviceSync.deleteDevice(device);
            if (!hasUpdates) {
                alarmHostNotifier.setAlarmHost(device);
                break;
            }
            // The device is saved with mode 0 before unregistering; the rollback at step 8
            // restores the two stores and the saved mode.
            device.setAudioMode(0);
            DeviceManager.getInstance().updateDevice(device, false);
            //6.判断是否应该断开推送
            hasUpdates = DeviceManager.getInstance().hasUpgradingDevice();
            if (!hasUpdates) {
                // 7.注销GCM推送或停止XMPP服务
                if(countryCode != 248){
                    ret = pushRegistrar.unregister(true, registrationId);
                }else{
                    // Stopping the XMPP service gives no result, so it always counts as success.
                    CustomApplication.getInstance().stopService(XMPPIntentService.newIntent());
                    ret = true;
                }
                // 8.注销失败回退持久化
                if (!ret) {
                    deviceSync.addDevice(device);
                    alarmHostNotifier.setAlarmHost(device);
                    device.setAudioMode(1);
                    DeviceManager.getInstance().updateDevice(device, false);
                    break;
                }
            }
            // Also reached while a device is upgrading: both stores are cleared and mode 0 is
            // saved, but push registration stays as it was.
            ret = true;
        } while (false);
        return ret;
    }

    /**
     * Unregisters push with the given id only; both stores and all devices are left as they are.
     */
    @Override
    public synchronized boolean deleteFile(String registerId) {
        boolean ret = false;
        do {
            // 1.检查参数合法性
            if (TextUtils.isEmpty(registerId)) {
                ErrorTranslator.getInstance().dispatch(5606);
                break;
            }
            // 2.检查当前网络是否正常
            if (!NetworkUtils.isNetworkConnected()) {
                ErrorTranslator.getInstance().dispatch(5600);
                break;
            }
            // 3.注销推送
            ret = pushRegistrar.unregister(true, registerId);
        } while (false);
        return ret;
    }

    /**
     * The mirror of pauseAll: resets the alarm host for each device with mode 1 and ignores the
     * results.
     */
    @Override
    public synchronized void resumeAll() {
        do {
            // 1.检查当前网络是否正常
            if (!NetworkUtils.isNetworkConnected()) {
                ErrorTranslator.getInstance().dispatch(5600);
                break;
            }
            List<DeviceSession> devices = DeviceManager.getInstance().getDevices();
            for (DeviceSession device :
                    devices) {
                if (device.getAudioMode() == 1) {
                    alarmHostNotifier.resetAlarmHost(device);
                }
            }
        } while (false);

    }

    /**
     * No network check and no error dispatch; a null device goes straight to deleteDevice.
     */
    @Override
    public synchronized boolean canDownload(DeviceSession device) {
        // Removes the device from the registry only; alarmHostNotifier and audio mode stay unchanged.
        return deviceSync.deleteDevice(device);
    }

    /**
     * Passes the id straight to clearAllDevices and returns its result, with no empty or network
     * check.
     */
    @Override
    public synchronized boolean hasLocalFile(String registerId) {
        return deviceSync.clearAllDevices(registerId);
    }

    /**
     * Adds every device with mode 1 back into the registry and ignores each result; unlike the
     * other instance methods it does not hold the instance lock.
     */
    @Override
    public void clearTasks() {
        do {
            if (!NetworkUtils.isNetworkConnected()) {
                ErrorTranslator.getInstance().dispatch(5600);
                break;
            }
            List<DeviceSession> devices = DeviceManager.getInstance().getDevices();
            for (DeviceSession device :
                    devices) {
                if (device.getAudioMode() == 1) {
                    deviceSync.addDevice(device);
                }
            }
        } while (false);
    }
}
