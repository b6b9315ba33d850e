/*
 * Carries a device's network settings, with SerializedName fixing the JSON keys Gson uses, for
 * example field mappingHttpPort is read and written under "mappingHiddnsHttpPort". Fields without
 * the annotation (localPort, streamType, retryInterval, keepAlive, hiddnsMode) use their own field
 * names as keys. Most int settings start at -1, streamType at 1, domain and deviceIp at null, and
 * the remaining strings at "". Device.copyFrom moves these values between devices through the
 * setters one by one.
 */
package com.talbemex.hyuvms.entity.device;

import com.google.gson.annotations.SerializedName;

public class NetworkConfig {
    public static int MODE_OFF = 0;
    public static int MODE_ON = 1;
    @SerializedName("deviceIp")
    private String deviceIp;
    @SerializedName("upnpMappingMode")
    private int upnpMappingMode = -1;
    @SerializedName("mappingHiddnsHttpPort")
    private int mappingHttpPort = -1;
    @SerializedName("mappingHiddnsCmdPort")
    private int mappingCmdPort = -1;
    private int localPort = -1;
    @SerializedName("hiddnsHttpsPort")
    private int httpsPort = -1;
    @SerializedName("hiddnsCmdPort")
    private int cmdPort = -1;
    @SerializedName("hiddnsRtspPort")
    private int rtspPort = -1;
    private int streamType = 1;
    private int retryInterval = -1;
    private int keepAlive = -1;
    private int hiddnsMode = -1;
    @SerializedName("domain")
    private String domain = null;
    /**
     * subSerial has only a getter and serial and deviceName have no accessors here, so these three
     * are filled only through JSON deserialization.
     */
    @SerializedName("subSerial")
    private String subSerial = "";
    @SerializedName("serial")
    private String serial = "";
    @SerializedName("deviceName")
    private String deviceName = "";

    public int getKeepAlive() {
        return this.keepAlive;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getUpnpMappingMode() {
        return this.upnpMappingMode;
    }

    public void setUpnpMappingMode(int upnpMappingMode) {
        this.upnpMappingMode = upnpMappingMode;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public int getMappingHttpPort() {
        return this.mappingHttpPort;
    }

    public void setMappingHttpPort(int mappingHttpPort) {
        this.mappingHttpPort = mappingHttpPort;
    }

    public int getMappingCmdPort() {
        return this.mappingCmdPort;
    }

    public void setMappingCmdPort(int mappingCmdPort) {
        this.mappingCmdPort = mappingCmdPort;
    }

    public int getCmdPort() {
        return this.cmdPort;
    }

    public void setCmdPort(int cmdPort) {
        this.cmdPort = cmdPort;
    }

    public int getLocalPort() {
        return this.localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public int getHttpsPort() {
        return this.httpsPort;
    }

    public void setHttpsPort(int httpsPort) {
        this.httpsPort = httpsPort;
    }

    public int getStreamType() {
        return this.streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getRetryInterval() {
        return this.retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public int getRtspPort() {
        return this.rtspPort;
    }

    public void setRtspPort(int rtspPort) {
        this.rtspPort = rtspPort;
    }

    public String getDomain() {
        return this.domain;
    }

    public int getHiddnsMode() {
        return this.hiddnsMode;
    }

    public void setHiddnsMode(int hiddnsMode) {
        this.hiddnsMode = hiddnsMode;
    }

    public String getDeviceIp() {
        return this.deviceIp;
    }

    public String getSubSerial() {
        return this.subSerial;
    }
}
