// Stand-in for the mobile utility SDK's device record carried in device-list QR codes (read and made by MobileUtility).
package com.hik.mobileutility;

import java.io.Serializable;

public class QRDeviceInfo implements Serializable {
    private final String name;
    private final int addressType;
    private final String address;
    private final int port;
    private final String domain;
    private final String userName;
    private final String password;

    public QRDeviceInfo(String name, int addressType, String address, int port, String domain, String userName, String password) {
        this.name = name;
        this.addressType = addressType;
        this.address = address;
        this.port = port;
        this.domain = domain;
        this.userName = userName;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public int getAddressType() {
        return addressType;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getDomain() {
        return domain;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
