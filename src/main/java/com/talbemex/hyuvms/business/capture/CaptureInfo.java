/*
 * Immutable value object that bundles what one capture needs: the device session, the SDK JPEG
 * parameters, the local channel and the output path. All four are set once in the constructor and
 * only read back through getters.
 */
package com.talbemex.hyuvms.business.capture;

import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.hikvision.netsdk.NET_DVR_JPEGPARA;

public class CaptureInfo {
    private DeviceSession device;
    private NET_DVR_JPEGPARA jpegParams;
    private LocalChannel config;
    private String path;

    public CaptureInfo(DeviceSession device, NET_DVR_JPEGPARA params, String path, LocalChannel config) {
        this.device = device;
        this.jpegParams = params;
        this.path = path;
        this.config = config;
    }

    public DeviceSession getDevice() {
        return device;
    }

    public NET_DVR_JPEGPARA getJpegParams() {
        return jpegParams;
    }

    public LocalChannel getConfig() {
        return config;
    }

    public String getPath() {
        return path;
    }
}
