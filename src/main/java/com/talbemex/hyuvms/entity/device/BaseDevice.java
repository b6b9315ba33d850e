package com.talbemex.hyuvms.entity.device;

/**
 * Shared identity and connection fields for every device kind. The string fields start as ""
 * except password, which starts as null. deviceType and deviceId start at 0 until a subclass or
 * setter assigns them.
 */
public abstract class BaseDevice {
    protected String address = "";
    private int deviceType = 0;
    protected String name = "";
    protected long deviceId = 0;
    protected boolean online = false;
    protected String serial = "";
    protected String password = null;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getName() {
        return this.name;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return this.serial;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public long getDeviceId() {
        return this.deviceId;
    }

    public boolean isOnline() {
        return this.online;
    }
}
