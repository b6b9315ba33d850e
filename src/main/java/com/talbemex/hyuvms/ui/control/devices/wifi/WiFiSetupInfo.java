/*
 * Process-wide holder for the serial number, SSID and password collected across the WiFi setup
 * screens. The serial and WiFi info steps write to it, and WiFiConfigActivity reads from it.
 * Values live only in memory and stay until overwritten.
 */
package com.talbemex.hyuvms.ui.control.devices.wifi;

/**
 * WiFi设置信息。
 */

public class WiFiSetupInfo {
    // 单实例
    private static WiFiSetupInfo instance = null;
    // 设备的序列号
    private String serialNumber = null;
    // Wifi的ssid
    private String ssid = null;
    // wifi的密码
    private String password = null;

    private WiFiSetupInfo() {}

    /**
     * Lazily creates the single instance; synchronized, so two simultaneous first calls cannot
     * create two instances.
     */
    public static synchronized WiFiSetupInfo getInstance() {
        if (null == instance) {
            instance = new WiFiSetupInfo();
        }

        return instance;
    }

    public void setSerialNumber(final String serial) {
        this.serialNumber = serial;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSsid(final String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }
}
