/*
 * Checks a device session against one ChannelOption, or for overall readiness; both checks return
 * booleans.
 */
package com.talbemex.hyuvms.business.service;

import com.talbemex.hyuvms.entity.device.DeviceSession;

public interface ChannelStatusChecker {
    boolean hasStatus(DeviceSession session, DeviceSession.ChannelOption option);

    boolean isReady(DeviceSession session);
}
