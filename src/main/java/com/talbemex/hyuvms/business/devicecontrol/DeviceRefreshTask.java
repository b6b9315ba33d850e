/*
 * Runnable that refreshes one session: when LocalDeviceBusiness.isMonitored accepts the stored
 * session it calls isOnline and then removeChannel, and otherwise does nothing.
 */
package com.talbemex.hyuvms.business.devicecontrol;

import com.talbemex.hyuvms.entity.device.DeviceSession;

public class DeviceRefreshTask implements Runnable {
    DeviceSession device;
    public DeviceRefreshTask(DeviceSession session) {
        device = session;
    }
    @Override
    public void run() {
        if (LocalDeviceBusiness.getInstance().isMonitored(device)){
            LocalDeviceBusiness.getInstance().isOnline(device);
            LocalDeviceBusiness.getInstance().removeChannel(device);
        }
    }
}
