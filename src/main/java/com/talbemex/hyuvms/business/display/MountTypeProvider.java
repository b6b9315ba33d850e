package com.talbemex.hyuvms.business.display;

import com.talbemex.hyuvms.business.service.ChannelCounter;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_PREVIEW_DISPLAYCFG;
import hik.pm.service.hcnet.HcNetErrorMessages;

public class MountTypeProvider implements ChannelCounter {
    private static MountTypeProvider instance = null;

    /**
     * Lazily created and synchronized, so concurrent first calls share one instance.
     */
    public static synchronized ChannelCounter getInstance() {
        if (null == instance) {
            instance = new MountTypeProvider();
        }

        return instance;
    }

    /**
     * Reads the mount type from the channel's preview display config; 3 when it cannot be read.
     */
    @Override
    public int countRecords(DeviceSession deviceSession, LocalChannel channel) {
        // 3 is returned whenever the mount type cannot be read: session not monitored, null
        // arguments or a failed SDK call. Only the null case records an error here.
        byte mountType = 3;
        if (deviceSession != null && channel != null) {
            if (LocalDeviceBusiness.getInstance().isMonitored(deviceSession)) {
                NET_DVR_PREVIEW_DISPLAYCFG cfg = new NET_DVR_PREVIEW_DISPLAYCFG();
                // Command 3211 fills cfg for this channel, and byMountType is read only when the
                // call succeeds. Either way the login that isMonitored took is given back.
                if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(deviceSession.getChannelLimit(), 3211, channel.getType(), cfg)) {
                    // The SDK error is kept as the last error so callers can tell a failed read
                    // from a real mount type of 3.
                    HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance().NET_DVR_GetLastError());
                    LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                } else {
                    mountType = cfg.byMountType;
                    LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                }
            }
        } else {
            ErrorTranslator.getInstance().dispatch(5606);
        }

        return mountType;
    }
}
