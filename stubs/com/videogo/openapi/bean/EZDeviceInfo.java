// Stand-in for the cloud account SDK's device bean (com.videogo): one device of the signed-in account.
package com.videogo.openapi.bean;

import java.util.ArrayList;
import java.util.List;

public class EZDeviceInfo {
    private final String deviceSerial, deviceName, deviceType;
    private final int status, isEncrypt;
    private final List<EZCameraInfo> cameraInfoList = new ArrayList<>();
    private final List<EZDetectorInfo> detectorInfoList = new ArrayList<>();

    public EZDeviceInfo(String deviceSerial, String deviceName, String deviceType, boolean online, boolean encrypt, int cameraNum) {
        this.deviceSerial = deviceSerial;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.status = online ? 1 : 2;
        this.isEncrypt = encrypt ? 1 : 0;
        // Cameras here are made from a count alone, numbered from 1 and named after the device
        // (with the number added when there are several), rather than taken from the camera list
        // that the SDK reads from the service.
        for (int i = 1; i <= cameraNum; i++) {
            cameraInfoList.add(new EZCameraInfo(deviceSerial, i, cameraNum == 1 ? deviceName : deviceName + " " + i));
        }
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /** 1 online, 2 offline */
    public int getStatus() {
        return status;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public int getCameraNum() {
        return cameraInfoList.size();
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    public List<EZDetectorInfo> getDetectorInfoList() {
        return detectorInfoList;
    }
}
