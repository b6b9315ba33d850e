package com.talbemex.hyuvms.entity;

import com.hik.mobileutility.QRDeviceInfo;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A local device as a device-list QR code carries it, with its check mark in the export and import
 * lists. Address types of the QR code: 0 IP/domain, 2 IP server, 3 HiDDNS, 4 cloud P2P domain.
 */
public class DeviceItem implements Serializable {
    private final String name;
    private final int addressType;
    private final String address;
    private final int port;
    private final String domain;
    private final String userName;
    private final String password;
    private boolean checked = false;

    public DeviceItem(String name, int addressType, String address, int port, String domain, String userName, String password) {
        this.name = name;
        this.addressType = addressType;
        this.address = address;
        this.port = port;
        this.domain = domain;
        this.userName = userName;
        this.password = password;
    }

    /** The session keeps the user name in address and the password in username. */
    public DeviceItem(DeviceSession session) {
        this.name = session.getName();
        this.domain = session.getDomain();
        this.userName = session.getAddress();
        this.password = session.getUsername();
        DateFormats.DdnsType type = session.getConnectType();
        if (type == DateFormats.DdnsType.DDNS || type == DateFormats.DdnsType.IPSERVER) {
            this.addressType = type == DateFormats.DdnsType.DDNS ? 3 : 2;
            this.address = session.getServerName();
            this.port = session.getControlPort();
        } else {
            this.addressType = type == DateFormats.DdnsType.HIK_CONNECT ? 4 : 0;
            this.address = session.getIpAddress();
            this.port = session.getPort();
        }
    }

    public static List<DeviceItem> parseDeviceList(List<QRDeviceInfo> records) {
        List<DeviceItem> items = new ArrayList<>();
        if (records != null) {
            for (QRDeviceInfo r : records) {
                items.add(new DeviceItem(r.getName(), r.getAddressType(), r.getAddress(), r.getPort(),
                        r.getDomain(), r.getUserName(), r.getPassword()));
            }
        }
        return items;
    }

    public static List<QRDeviceInfo> toDeviceInfoList(List<DeviceItem> items) {
        List<QRDeviceInfo> records = new ArrayList<>();
        for (DeviceItem item : items) {
            records.add(new QRDeviceInfo(item.name, item.addressType, item.address, item.port, item.domain,
                    item.userName, item.password));
        }
        return records;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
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
