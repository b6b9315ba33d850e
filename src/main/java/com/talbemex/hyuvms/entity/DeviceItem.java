package com.talbemex.hyuvms.entity;

import com.hik.mobileutility.QRDeviceInfo;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 二维码导入/导出的设备: one device record of a device-list QR code. addressType is the QR code's
 * own: 0 IP/domain, 2 IP server, 3 DDNS, 4 cloud P2P; for 2 and 3 the address and port are the
 * server's.
 */
public class DeviceItem implements Serializable {
    private String name;
    private int addressType;
    private String address;
    private int port;
    private String domain;
    private String userName;
    private String password;
    private boolean checked;

    /** The session keeps the user name in address. */
    public DeviceItem(DeviceSession device) {
        name = device.getName();
        DateFormats.DdnsType type = device.getConnectType();
        addressType = type == DateFormats.DdnsType.DDNS ? 3
                : type == DateFormats.DdnsType.IPSERVER ? 2
                : type == DateFormats.DdnsType.HIK_CONNECT ? 4 : 0;
        address = device.getIpAddress();
        port = device.getPort();
        domain = device.getDomain();
        userName = device.getAddress();
        password = device.getPassword();
    }

    private DeviceItem(QRDeviceInfo record) {
        name = record.getName();
        addressType = record.getAddressType();
        address = record.getAddress();
        port = record.getPort();
        domain = record.getDomain();
        userName = record.getUserName();
        password = record.getPassword();
    }

    /** The devices read from a device-list QR code. */
    public static List<DeviceItem> parseDeviceList(List<QRDeviceInfo> records) {
        List<DeviceItem> items = new ArrayList<>();
        if (records != null) {
            for (QRDeviceInfo record : records) {
                items.add(new DeviceItem(record));
            }
        }
        return items;
    }

    /** The records a device-list QR code is made of. */
    public static List<QRDeviceInfo> toDeviceInfoList(List<DeviceItem> items) {
        List<QRDeviceInfo> records = new ArrayList<>();
        for (DeviceItem item : items) {
            records.add(new QRDeviceInfo(item.name, item.addressType, item.address, item.port, item.domain,
                    item.userName, item.password));
        }
        return records;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
