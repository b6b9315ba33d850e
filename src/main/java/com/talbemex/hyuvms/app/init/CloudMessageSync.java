/*
 * Runs a one-shot background sync that chooses what to do from the stored country value and from
 * whether any device is upgrading: fetch a push token, start the XMPP service through the
 * application handler, or stop, pause, resume or check cloud-message work. start2 creates a new
 * thread on every call, so repeated calls run SyncTask concurrently. Each run ends by setting
 * SystemConfig's alarm-set flag to true, so the next run with upgrading devices takes the
 * stop-and-pause branch.
 */
package com.talbemex.hyuvms.app.init;

import android.content.Context;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.common.constant.ThemeConfig;
import com.talbemex.hyuvms.business.cloudmessage.CloudMessageManager;
import com.talbemex.hyuvms.business.cloudmessage.registration.PushTokenProvider;
import com.talbemex.hyuvms.business.cloudmessage.xmpp.XMPPIntentService;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import java.util.Iterator;
import java.util.List;

public class CloudMessageSync {

    private Context context = null;

    public CloudMessageSync(Context c) {
        this.context = c;
    }

    /**
     * For each device in audio mode 1, tries startDownload; on failure it resets that device's
     * audio mode to 0 and persists the change through updateDevice with false. Devices in any
     * other mode are left untouched.
     */
    private void disableFailedCloudDevices() {
        List<DeviceSession> devices = DeviceManager.getInstance().getDevices();
        for (Iterator<DeviceSession> itor = devices.iterator(); itor.hasNext(); ) {
            DeviceSession device = itor.next();
            if (device.getAudioMode() == 1) {
                boolean result = CloudMessageManager.getInstance().startDownload(device);
                if (!result) {
                    device.setAudioMode(0);
                    DeviceManager.getInstance().updateDevice(device, false);
                }
            }
        }
    }

    private class SyncTask implements Runnable {
        @Override
        public void run() {
            CloudAddressManager.getInstance().isPlaying();
            int countryValue = SystemConfig.getInstance().getCountryValue();
            // The token is fetched for every country value except 248; the return value is not
            // used here.
            if (countryValue != 248) {
                PushTokenProvider.fetchAndStoreToken();
            }

            if (DeviceManager.getInstance().hasUpgradingDevice()) {
                // Region 248 uses the XMPP service instead of cloud messaging
                if (countryValue == 248) {
                    // startService is posted to the application handler, so the service is started
                    // on that handler's thread rather than on this worker thread.
                    CustomApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            CustomApplication.getInstance().startService(XMPPIntentService.newIntent());
                        }
                    });
                } else if (SystemConfig.getInstance().isCorrectAlarmSetAboutHikOnline()) {
                    // The token is fetched again and passed to stopDownload, then all tasks are
                    // paused and the task list is cleared; this branch runs once the flag set at
                    // the end of run is true.
                    CloudMessageManager.getInstance().stopDownload(PushTokenProvider.fetchAndStoreToken());
                    CloudMessageManager.getInstance().pauseAll();
                    CloudMessageManager.getInstance().clearTasks();
                } else {
                    CloudMessageManager.getInstance().hasLocalFile(ThemeConfig.defaultDdns.getDomain());
                    // isPlaying chooses between resuming all tasks with local device data cleared,
                    // and checking each audio-mode device one by one.
                    if (!CloudAddressManager.getInstance().isPlaying()) {
                        CloudMessageManager.getInstance().resumeAll();
                        LocalDeviceBusiness.getInstance().clear();
                    } else {
                        CloudMessageSync.this.disableFailedCloudDevices();
                    }
                }
            } else {
                // With no upgrading device, CloudAddressManager's host is used when isPlaying is
                // true; otherwise the theme's default domain is used.
                String defaultDdns = ThemeConfig.defaultDdns.getDomain();
                String ddns = CloudAddressManager.getInstance().isPlaying() ? CloudAddressManager.getInstance().getHost() : defaultDdns;
                CloudMessageManager.getInstance().hasLocalFile(ddns);
            }
            SystemConfig.getInstance().setCorrectAlarmSetAboutHikOnline(true);
        }
    }

    public void start2() {
        Thread syncThread = new Thread(new SyncTask());
        syncThread.start();
    }

}
