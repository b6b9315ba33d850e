/*
 * Reports, as a boolean, whether one channel number of a device session is available.
 */
package com.talbemex.hyuvms.business.service;

import com.talbemex.hyuvms.entity.device.DeviceSession;

public interface ChannelAvailability {
    boolean isAvailable(DeviceSession session, int channel);
}
