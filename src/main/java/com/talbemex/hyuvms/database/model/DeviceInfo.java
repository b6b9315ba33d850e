/*
 * Holds one row of the local device table as a mutable bean: each column field has a getter and
 * setter, and a second set of accessors reads and writes the same fields under other names. The
 * int channel columns also serve as protocol type, channel type, retry count, session timeout,
 * status and stream count, and the DDNS text and port columns as server name, domain and control
 * port. Each alias pair shares one field, so code that writes through both names on one object
 * keeps only the last value.
 */
package com.talbemex.hyuvms.database.model;

/**
 * Row of the deviceinfo table: one local device (DeviceDao).
 */
public class DeviceInfo {
    private long deviceId;
    /**
     * deviceId, name, deviceType and port are the only fields with a single accessor pair; every
     * other field is also reached through an alias below.
     */
    private String name;
    private String serialNo;
    private int deviceType;
    private int regMode;
    private String deviceAddress;
    /**
     * This field has no alias, and it is distinct from getControlPort and getProxyPort, which read
     * ddnsPort and reserve1.
     */
    private int port;
    private String loginName;
    private String loginPassword;
    private int channelNum;
    private int startChan;
    private int ipChannelNum;
    private int startIpChan;
    private int zeroChannelNum;
    private int startZeroChannelNo;
    private String ddnsAddress;
    private String ddnsMarker;
    private int ddnsPort;
    private int alarmRcvFlag;
    private int msgPushFlag;
    private int domainId;
    private int reserve1;
    private int reserve2;
    private String reserveText;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getRegMode() {
        return regMode;
    }

    public void setRegMode(int regMode) {
        this.regMode = regMode;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getStartChan() {
        return startChan;
    }

    public void setStartChan(int startChan) {
        this.startChan = startChan;
    }

    public int getIpChannelNum() {
        return ipChannelNum;
    }

    public void setIpChannelNum(int ipChannelNum) {
        this.ipChannelNum = ipChannelNum;
    }

    public int getStartIpChan() {
        return startIpChan;
    }

    public void setStartIpChan(int startIpChan) {
        this.startIpChan = startIpChan;
    }

    public int getZeroChannelNum() {
        return zeroChannelNum;
    }

    public void setZeroChannelNum(int zeroChannelNum) {
        this.zeroChannelNum = zeroChannelNum;
    }

    public int getStartZeroChannelNo() {
        return startZeroChannelNo;
    }

    public void setStartZeroChannelNo(int startZeroChannelNo) {
        this.startZeroChannelNo = startZeroChannelNo;
    }

    public String getDdnsAddress() {
        return ddnsAddress;
    }

    public void setDdnsAddress(String ddnsAddress) {
        this.ddnsAddress = ddnsAddress;
    }

    public String getDdnsMarker() {
        return ddnsMarker;
    }

    public void setDdnsMarker(String ddnsMarker) {
        this.ddnsMarker = ddnsMarker;
    }

    public int getDdnsPort() {
        return ddnsPort;
    }

    public void setDdnsPort(int ddnsPort) {
        this.ddnsPort = ddnsPort;
    }

    public int getAlarmRcvFlag() {
        return alarmRcvFlag;
    }

    public void setAlarmRcvFlag(int alarmRcvFlag) {
        this.alarmRcvFlag = alarmRcvFlag;
    }

    public int getMsgPushFlag() {
        return msgPushFlag;
    }

    public void setMsgPushFlag(int msgPushFlag) {
        this.msgPushFlag = msgPushFlag;
    }

    public int getDomainId() {
        return domainId;
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public int getReserve2() {
        return reserve2;
    }

    public void setReserve2(int reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserveText() {
        return reserveText;
    }

    public void setReserveText(String reserveText) {
        this.reserveText = reserveText;
    }

    // DeviceSession (toDeviceInfo/fromDeviceInfo) names the same columns after its own fields:
    // the form keeps the user name in address; the channel counts
    // as LocalDeviceBusiness fills them from the login info; audioMode is the alarm push flag,
    // proxyPort the HTTP port, lastError the stream-encryption flag and note its verify code.
    // nDomainID is always written as 0 by DeviceDao, so heartbeatInterval is not kept.
    public int getConnectType() {
        // Connect type and registration mode are one int: setConnectType(2) makes getRegMode()
        // return 2.
        return regMode;
    }

    public void setConnectType(int connectType) {
        this.regMode = connectType;
    }

    public String getSerial() {
        // Reads serialNo, so getSerial and getSerialNo always agree.
        return serialNo;
    }

    public void setSerial(String serial) {
        this.serialNo = serial;
    }

    public String getIpAddress() {
        // The network address is deviceAddress, read here and by getDeviceAddress; getAddress
        // below returns something else.
        return deviceAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.deviceAddress = ipAddress;
    }

    public String getAddress() {
        // Returns loginName, not deviceAddress, so setAddress overwrites the login name; in
        // ChannelInfo and DeviceBasicInfo address is a field of its own.
        return loginName;
    }

    public void setAddress(String address) {
        this.loginName = address;
    }

    public String getPassword() {
        return loginPassword;
    }

    public void setPassword(String password) {
        this.loginPassword = password;
    }

    public String getServerName() {
        // Server name is kept in the DDNS address column and shares it with getDdnsAddress.
        return ddnsAddress;
    }

    public void setServerName(String serverName) {
        this.ddnsAddress = serverName;
    }

    public String getDomain() {
        // Reads ddnsMarker, so setDomain and setDdnsMarker overwrite each other.
        return ddnsMarker;
    }

    public void setDomain(String domain) {
        this.ddnsMarker = domain;
    }

    public int getControlPort() {
        // Control port lives in ddnsPort, not in port, so setControlPort(8000) leaves getPort()
        // unchanged and makes getDdnsPort() return 8000.
        return ddnsPort;
    }

    public void setControlPort(int controlPort) {
        this.ddnsPort = controlPort;
    }

    public int getProtocolType() {
        // Protocol type and channel count are one int: setProtocolType(1) followed by
        // getChannelNum() returns 1.
        return channelNum;
    }

    public void setProtocolType(int protocolType) {
        this.channelNum = protocolType;
    }

    public int getChannelType() {
        // Reads startChan, so setChannelType and setStartChan overwrite each other.
        return startChan;
    }

    public void setChannelType(int channelType) {
        this.startChan = channelType;
    }

    public int getRetryTimes() {
        // Retry times share ipChannelNum, so setting a retry count also changes the IP channel
        // count this row holds.
        return ipChannelNum;
    }

    public void setRetryTimes(int retryTimes) {
        this.ipChannelNum = retryTimes;
    }

    public int getSessionTimeout() {
        // Session timeout shares startIpChan with the first IP channel number.
        return startIpChan;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.startIpChan = sessionTimeout;
    }

    public int getStatus() {
        // Status shares zeroChannelNum, so setting a status also changes the zero-channel count
        // this row holds.
        return zeroChannelNum;
    }

    public void setStatus(int status) {
        this.zeroChannelNum = status;
    }

    public int getStreamCount() {
        // Stream count is kept in startZeroChannelNo and shares it with the first zero-channel
        // number.
        return startZeroChannelNo;
    }

    public void setStreamCount(int streamCount) {
        this.startZeroChannelNo = streamCount;
    }

    public int getAudioMode() {
        return alarmRcvFlag;
    }

    public void setAudioMode(int audioMode) {
        this.alarmRcvFlag = audioMode;
    }

    public int getVideoQuality() {
        // Reads msgPushFlag, a column separate from alarmRcvFlag, which sits behind getAudioMode.
        return msgPushFlag;
    }

    public void setVideoQuality(int videoQuality) {
        this.msgPushFlag = videoQuality;
    }

    public int getHeartbeatInterval() {
        return domainId;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.domainId = heartbeatInterval;
    }

    public int getProxyPort() {
        return reserve1;
    }

    public void setProxyPort(int proxyPort) {
        this.reserve1 = proxyPort;
    }

    public int getLastError() {
        return reserve2;
    }

    public void setLastError(int lastError) {
        this.reserve2 = lastError;
    }

    public String getNote() {
        return reserveText;
    }

    public void setNote(String note) {
        this.reserveText = note;
    }

}
