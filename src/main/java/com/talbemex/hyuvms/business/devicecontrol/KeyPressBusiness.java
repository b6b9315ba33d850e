/*
 * Sends a single key press to a device through the SDK's click-key call, as a synchronized lazily
 * created singleton behind ChannelAvailability. isAvailable accepts only the key codes 12 to 18
 * and passes the matching code on unchanged.
 */
package com.talbemex.hyuvms.business.devicecontrol;

import com.talbemex.hyuvms.business.service.ChannelAvailability;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.hikvision.netsdk.HCNetSDK;
import hik.pm.service.hcnet.HcNetErrorMessages;

public class KeyPressBusiness implements ChannelAvailability {
    private static ChannelAvailability instance = null;

    private KeyPressBusiness() {
    }

    public static synchronized ChannelAvailability getInstance() {
        if (instance == null) {
            instance = new KeyPressBusiness();
        }
        return instance;
    }

    @Override
    public boolean isAvailable(DeviceSession deviceSession, int keyStatus) {
        boolean ret = false;
        // When LocalDeviceBusiness.isMonitored rejects the session, whatever error the SDK last
        // recorded is dispatched and no key is sent.
        if (!LocalDeviceBusiness.getInstance().isMonitored(deviceSession)) {
            HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance().NET_DVR_GetLastError());
            return false;
        }

        // Each case passes its own value, so a keyStatus of 15 sends key 15.
        switch (keyStatus) {
            case 12:
                ret = HCNetSDK.getInstance().NET_DVR_ClickKey(deviceSession.getChannelLimit(), 12);
                break;
            case 13:
                ret = HCNetSDK.getInstance().NET_DVR_ClickKey(deviceSession.getChannelLimit(), 13);
                break;
            case 14:
                ret = HCNetSDK.getInstance().NET_DVR_ClickKey(deviceSession.getChannelLimit(), 14);
                break;
            case 15:
                ret = HCNetSDK.getInstance().NET_DVR_ClickKey(deviceSession.getChannelLimit(), 15);
                break;
            case 16:
                ret = HCNetSDK.getInstance().NET_DVR_ClickKey(deviceSession.getChannelLimit(), 16);
                break;
            case 17:
                ret = HCNetSDK.getInstance().NET_DVR_ClickKey(deviceSession.getChannelLimit(), 17);
                break;
            case 18:
                ret = HCNetSDK.getInstance().NET_DVR_ClickKey(deviceSession.getChannelLimit(), 18);
                break;
            // Any other code sends nothing and leaves ret false, so it is reported through the
            // SDK's last error like a failed press.
            default:
                break;
        }

        if (!ret) {
            HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance().NET_DVR_GetLastError());
        }
        return ret;
    }
}
