/*
 * Device kinds; DeviceInfo.setChannels turns the plain kinds into single-channel ones.
 */
package com.talbemex.hyuvms.ui.control.play.model.type;

/**
 * 设备类型 包含设备，通道
 */
public enum DeviceType {
    DEVICE_LOCAL,
    DEVICE_CLOUD,
    DEVICE_LOCAL_SINGLE_CHANNEL,
    DEVICE_CLOUD_SINGLE_CHANNEL,
}
