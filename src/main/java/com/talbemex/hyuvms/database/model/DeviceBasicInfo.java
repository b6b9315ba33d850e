/*
 * Carries one device of the cloud account as six plain properties with getters and setters and no
 * checks or conversions, so every field keeps its Java default of zero or null until it is set.
 */
package com.talbemex.hyuvms.database.model;

/**
 * Row of the devicebasicinfo table: a cloud account device as TaskManager keeps it.
 */
public class DeviceBasicInfo {
    /**
     * A long that defaults to 0 on a new object, so this class alone cannot tell an unset id from
     * an id of 0.
     */
    private long deviceId;
    private String name;
    private String serial;
    private int deviceType;
    private String username;
    private String address;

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

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
