/*
 * Returns an integer record count for one local channel within a device session.
 */
package com.talbemex.hyuvms.business.service;

import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;

public interface ChannelCounter {
    int countRecords(DeviceSession session, LocalChannel channel);
}
