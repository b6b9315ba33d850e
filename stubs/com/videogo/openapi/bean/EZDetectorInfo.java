// Stand-in for the cloud account SDK's detector bean (com.videogo): a sensor attached to a cloud device (the stand-in's devices have none).
package com.videogo.openapi.bean;

public class EZDetectorInfo {
    private final String detectorSerial;

    public EZDetectorInfo(String detectorSerial) {
        this.detectorSerial = detectorSerial;
    }

    public String getDetectorSerial() {
        return detectorSerial;
    }
}
