package com.talbemex.hyuvms.entity;

/**
 * A Wi-Fi network to share as a QR code: SSID, password and the security type (the ordinal of
 * WifiSecurityConfig's types, an index into its SECURITY_NAMES).
 */
public class WifiConfig {
    private String ssid;
    private String password;
    private int securityType;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }
}
