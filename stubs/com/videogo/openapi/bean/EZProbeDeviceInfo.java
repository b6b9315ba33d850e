// Stand-in for the cloud account SDK's probe result bean (com.videogo): what the service tells of a serial before it is added.
package com.videogo.openapi.bean;

public class EZProbeDeviceInfo {
    private final String displayName;
    private final int availableChannelCount;

    public EZProbeDeviceInfo(String displayName, int availableChannelCount) {
        this.displayName = displayName;
        this.availableChannelCount = availableChannelCount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getAvailableChannelCount() {
        return availableChannelCount;
    }
}
