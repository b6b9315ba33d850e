/*
 * Checks the shared SadpDeviceStore with bare SADPDevice objects that carry only a serial and an
 * IPv4 address. A second add with the same serial replaces the stored address instead of adding an
 * entry. Lookup and removal match a device by its serial even when the address is empty.
 */
package com.talbemex.hyuvms.data.sadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talbemex.hyuvms.entity.SADPDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Devices found on the LAN are kept once per serial; an unknown device is not updated. */
@RunWith(RobolectricTestRunner.class)
public class SadpDeviceStoreTest {
    private static SADPDevice device(String serial, String ip) {
        SADPDevice device = new SADPDevice();
        device.setSerialNo(serial);
        device.setIpv4Address(ip);
        return device;
    }

    @Test
    public void devicesAreKeptOncePerSerial() {
        SadpDeviceStore store = SadpDeviceStore.getInstance();
        // The store is a singleton, so it is emptied first to make the counts below independent of
        // earlier use.
        store.clearDevices();
        // An update for a serial that is not yet stored returns false.
        assertFalse(store.updateDevice(device("A1", "127.0.0.2")));
        store.addDevice(device("A1", "127.0.0.2"));
        store.addDevice(device("A1", "127.0.0.3"));
        assertEquals(1, store.getDevices().size());
        assertEquals("127.0.0.3", store.getDevices().get(0).getIpAddress());
        assertTrue(store.containsDevice(device("A1", "")));
        store.removeDevice(device("A1", ""));
        assertEquals(0, store.getDevices().size());
    }
}
