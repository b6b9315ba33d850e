/*
 * Fills a Device from a DeviceInfoEx record and reports success; a pluggable DeviceNameProvider
 * maps a Device to a name string.
 */
package com.talbemex.hyuvms.business.service;

import com.talbemex.hyuvms.entity.device.Device;
import com.videogo.device.DeviceInfoEx;

public interface DeviceInfoLoader {
    interface DeviceNameProvider {
        String provideName(Device device);
    }

    boolean loadInfo(Device device, DeviceInfoEx channelInfo);

    void setNameProvider(DeviceNameProvider provider);
}
