// Stand-in for the cloud account SDK's camera bean (com.videogo): one channel of a cloud device.
package com.videogo.openapi.bean;

public class EZCameraInfo {
    private final String deviceSerial, cameraName;
    private final int cameraNo;

    public EZCameraInfo(String deviceSerial, int cameraNo, String cameraName) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.cameraName = cameraName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public String getCameraName() {
        return cameraName;
    }
}
