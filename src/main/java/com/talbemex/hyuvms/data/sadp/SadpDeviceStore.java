package com.talbemex.hyuvms.data.sadp;

import com.talbemex.hyuvms.entity.SADPDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The devices that the SADP search currently finds on the LAN, one per serial number.
 */
public class SadpDeviceStore {
    private static SadpDeviceStore instance = null;
    private final List<SADPDevice> devices = new ArrayList<>();

    private SadpDeviceStore() {
    }

    public static synchronized SadpDeviceStore getInstance() {
        if (instance == null) {
            instance = new SadpDeviceStore();
        }
        return instance;
    }

    private int indexOf(SADPDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getSerialNo().equals(device.getSerialNo())) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void addDevice(SADPDevice device) {
        if (!updateDevice(device)) {
            devices.add(device);
        }
    }

    /** Replaces the stored device of the same serial; false when there is none. */
    public synchronized boolean updateDevice(SADPDevice device) {
        int index = indexOf(device);
        if (index < 0) {
            return false;
        }
        devices.set(index, device);
        return true;
    }

    public synchronized void removeDevice(SADPDevice device) {
        int index = indexOf(device);
        if (index >= 0) {
            devices.remove(index);
        }
    }

    public synchronized boolean containsDevice(SADPDevice device) {
        return indexOf(device) >= 0;
    }

    public synchronized void clearDevices() {
        devices.clear();
    }

    public synchronized List<SADPDevice> getDevices() {
        return new ArrayList<>(devices);
    }
}
