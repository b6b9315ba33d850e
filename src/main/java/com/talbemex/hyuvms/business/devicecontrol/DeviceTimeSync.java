/*
 * Pushes the phone's current local time to a device, as a package-private lazily created
 * singleton. syncTime holds the session's monitor for the whole check-and-write, so concurrent
 * calls for one session run one after another.
 */
package com.talbemex.hyuvms.business.devicecontrol;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;

import java.util.Calendar;

public class DeviceTimeSync {
    private static DeviceTimeSync instance = null;

    private DeviceTimeSync() {
    }

    static synchronized DeviceTimeSync getInstance() {
        if (instance == null) {
            instance = new DeviceTimeSync();
        }
        return instance;
    }

    void syncTime(DeviceSession deviceSession) {
        if (null == deviceSession) {
            return;
        }
        synchronized (deviceSession) {
            if (deviceSession.getChannelLimit() < 0) {
                return;
            }
            boolean ret = AbilityChecker.getInstance().queryCapability(deviceSession);
            // The write goes ahead only when the capability query succeeds and the session's
            // quality state reports cancelled.
            if (!ret || !deviceSession.getQualityState().isCancelled()) {
                return;
            }
            // At most one successful sync per ten minutes: 10 * 60 * 1000 = 600000 ms since
            // getLastSyncTime.
            if (System.currentTimeMillis() - deviceSession.getLastSyncTime() < 10 * 60 * 1000L) {
                return;
            }
            Calendar c = Calendar.getInstance();
            NET_DVR_TIME struTime = new NET_DVR_TIME();
            struTime.dwYear = c.get(Calendar.YEAR);
            // Calendar months start at 0, so January becomes 1.
            struTime.dwMonth = c.get(Calendar.MONTH) + 1;
            struTime.dwDay = c.get(Calendar.DAY_OF_MONTH);
            struTime.dwHour = c.get(Calendar.HOUR_OF_DAY);
            struTime.dwMinute = c.get(Calendar.MINUTE);
            struTime.dwSecond = c.get(Calendar.SECOND);
            // 0x77: write the device time configuration
            if (HCNetSDK.getInstance().NET_DVR_SetDVRConfig(deviceSession.getChannelLimit(), 0x77, -1, struTime)) {
                // Only a successful write moves the last sync time, so a failed one is retried on
                // the next call.
                deviceSession.setLastSyncTime(System.currentTimeMillis());
                Logger.info("CustomLog", "校时成功,  月份： " + struTime.dwMonth);
            } else {
                Logger.info("CustomLog", "校时失败， 错误码：" + com.hikvision.netsdk.HCNetSDK.getInstance().NET_DVR_GetLastError());
            }
        }
    }

}
