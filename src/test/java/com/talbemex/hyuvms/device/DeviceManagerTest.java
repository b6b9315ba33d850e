/*
 * Checks DeviceManager's add rules, its 256-device cap, renaming on bulk import, and deletion,
 * using DeviceTests to build sessions on 127.0.0.1. Each refused add is matched to a message by
 * translating the last dispatched error and comparing it with the app's string resource.
 * Persistence is verified by DeviceTests.reset, which clears the cached instance so the next
 * getInstance reloads the list from the database.
 */
package com.talbemex.hyuvms.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.manager.api.DeviceEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The stored device list: the checks a new device passes, the 256-device limit, import renaming, deletion. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh DeviceManager read from its own database.
        DeviceTests.reset();
    }

    @Test
    public void addRejectsMissingNameOrUserDuplicateNameAndTheSameDeviceTwice() throws Exception {
        DeviceEvents manager = DeviceManager.getInstance();
        DeviceTests.store("Shop", 8000, "admin", "Admin12345");

        // The four refusals cover, in order, an empty name, an empty user, a name already used by
        // "Shop", and the same address and port as "Shop". "Shop 2" on port 8000 is refused
        // although its name and password differ.
        assertFalse(manager.addDevice(DeviceTests.session("", 8001, "admin", "x")));
        assertEquals(app.getString(R.string.kErrorDeviceNameNull), DeviceTests.lastError());
        assertFalse(manager.addDevice(DeviceTests.session("Cam", 8001, "", "x")));
        assertEquals(app.getString(R.string.kErrorDeviceUserNameNull), DeviceTests.lastError());
        assertFalse(manager.addDevice(DeviceTests.session("Shop", 8001, "admin", "x")));
        assertEquals(app.getString(R.string.kErrorDeviceNameExist), DeviceTests.lastError());
        assertFalse(manager.addDevice(DeviceTests.session("Shop 2", 8000, "admin", "x")));
        assertEquals(app.getString(R.string.kErrorDeviceExist), DeviceTests.lastError());

        DeviceTests.reset();
        // After reloading, only "Shop" is present, so none of the refused adds reached the
        // database.
        assertEquals(1, DeviceManager.getInstance().getDeviceCount());
        assertEquals("Shop", DeviceManager.getInstance().getDevices().get(0).getName());
    }

    @Test
    public void the257thDeviceIsRefused() {
        DeviceEvents manager = DeviceManager.getInstance();
        for (int i = 0; i < 256; i++) {
            // 256 devices with distinct names and ports 10000 to 10255 are all accepted.
            assertTrue(manager.addDevice(DeviceTests.session("D" + i, 10000 + i, "admin", "x")));
        }
        // The 257th is refused even though its name and port are new.
        assertFalse(manager.addDevice(DeviceTests.session("D256", 20000, "admin", "x")));
        assertEquals(app.getString(R.string.kErrorDeviceNumFull), DeviceTests.lastError());
    }

    @Test
    public void importedDevicesWithATakenNameAreRenamed() {
        DeviceTests.store("Shop", 8000, "admin", "Admin12345");
        ArrayList<DeviceSession> imported = new ArrayList<>();
        imported.add(DeviceTests.session("Shop", 8001, "admin", "Cam12345678"));
        imported.add(DeviceTests.session("Shop", 8002, "admin", "Store2468ab"));
        List<DeviceSession> added = DeviceManager.getInstance().addDevices(imported);
        assertEquals(2, added.size());
        // The first import takes "Shop(2)" because "Shop" is stored, and the second takes
        // "Shop(3)" because "Shop(2)" is now taken. Both are still added.
        assertEquals("Shop(2)", added.get(0).getName());
        assertEquals("Shop(3)", added.get(1).getName());
    }

    @Test
    public void deletingRemovesTheRowAndAsksForTheFirmwarePackageToBeDropped() throws Exception {
        DeviceSession device = DeviceTests.store("Shop", 8000, "admin", "Admin12345");
        // The update info is given a package path so that deletion has a firmware file to report
        // in its broadcast.
        device.getUpdateInfo().setNeedUpdate(1);
        device.getUpdateInfo().set("V3.4.100", "/sdcard/fw.dav", "1", "", "");

        assertTrue(DeviceManager.getInstance().deleteDevice(device.getDeviceId()));
        assertNull(DeviceManager.getInstance().getDevice(device.getDeviceId()));
        // Reloading shows the deletion reached the database, not only the cached list.
        DeviceTests.reset();
        assertEquals(0, DeviceManager.getInstance().getDeviceCount());
        // Only the most recent broadcast is checked; its action string is compared exactly as the
        // app sends it, including its spelling.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.talbemex.hyuvms.business.deviceUpdate.deviceDelte", sent.getAction());
        assertEquals("/sdcard/fw.dav", sent.getStringExtra("firmware_package_url"));
    }
}
