/*
 * Tests the firmware checks triggered at app start, when a device is added or deleted, and at
 * login for stale upgrade records. They run against the simulated recorder at port 8000, for which
 * a newer firmware is offered. setUp binds the upgrade service, deletes every stored device and
 * turns auto-check on, so each test starts with no devices. Triggers are sent as broadcasts with
 * fixed action strings. Their results appear later on the DeviceSession or in ConfigManager, so
 * each test waits for them with await.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

import com.talbemex.hyuvms.device.DeviceTests;
import android.content.Intent;

import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.database.model.UpdateDevice;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.manager.upgrade.UpgradeObserverHub;
import com.talbemex.hyuvms.util.AppPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.talbemex.hyuvms.device.DeviceTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The auto-login of all devices at start, then the firmware check it triggers; the added/deleted triggers. */
@RunWith(RobolectricTestRunner.class)
public class CheckNewerVerisionServiceTest {

    /** The recorder of stubs/devices.txt (a newer firmware is out for it), as the add-device form stores it. */
    public static DeviceSession addRecorder(String name) {
        return DeviceTests.store(name, 8000, "admin", "Admin12345");
    }

    @Before
    public void setUp() {
        DeviceTests.bindUpgradeService();
        // A copy of the device list is iterated so that the deletions cannot disturb the loop over
        // the manager's collection.
        for (DeviceSession old : new java.util.ArrayList<>(DeviceManager.getInstance().getDevices())) {
            DeviceManager.getInstance().deleteDevice(old.getDeviceId());
        }
        SystemConfig.getInstance().setAutoCheckUpdate(true);
    }

    @Test
    public void autoLoginAtStartThenFirmwareCheck() throws Exception {
        final DeviceSession device = addRecorder("auto-login");
        LocalDeviceBusiness.getInstance().startMonitor();
        // A channel count above zero shows that the monitor's auto-login has reached the device,
        // which comes before the firmware check is awaited.
        await(() -> device.getChannelCount() > 0);
        // the check sets the update info, then the device info it asked with
        await(() -> device.getUpdateInfo().getNeedUpdate() == 1 && device.getDeviceInfoForUpdate() != null);
        assertEquals("V3.4.100", device.getUpdateInfo().getVersion());
        assertTrue(device.getUpdateInfo().getPackageUrl().endsWith("/NVR04C/V3.4.100.dav"));
        assertEquals("NVR_G1", device.getDeviceInfoForUpdate().getFirmwareCode());
        // After the check, the upgrade observer hub ends up paused, and the test waits for that as
        // well.
        await(() -> UpgradeObserverHub.getInstance().isPaused());
    }

    @Test
    public void addedDeviceIsCheckedAndADeletedOnesPackageRemoved() throws Exception {
        final DeviceSession device = addRecorder("added");
        Intent added = new Intent("com.talbemex.hyuvms.business.deviceUpdate.deviceAdded");
        added.putExtra("reboot_device_id", device.getDeviceId());
        RuntimeEnvironment.getApplication().sendBroadcast(added);
        await(() -> device.getUpdateInfo().getNeedUpdate() == 1);

        // The package path is the download directory plus the "NVR04C/V3.4.100.dav" ending that
        // the package URL carries in the other test.
        final File pkg = new File(AppPaths.getDownloadDir() + File.separator + "NVR04C" + File.separator + "V3.4.100.dav");
        pkg.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so either outcome leaves a
        // file in place to be removed.
        assertTrue(pkg.createNewFile() || pkg.exists());
        DeviceManager.getInstance().deleteDevice(device.getDeviceId());
        // Deleting the device must remove its downloaded package, which happens asynchronously.
        await(() -> !pkg.exists());
    }

    /** Upgrade records older than five minutes are all resolved at login, also those after a deleted device's record. */
    @Test
    public void staleUpgradeRecordsAreAllResolved() throws Exception {
        DeviceSession device = addRecorder("upgraded");
        // Ten minutes ago, which is past the five-minute age at which records count as stale.
        long started = System.currentTimeMillis() - 10 * 60 * 1000;
        // The first record belongs to an id 1000 past the real one, for which no device exists. It
        // is saved before the real device's record, so resolution must go on past it.
        for (long deviceId : new long[] {device.getDeviceId() + 1000, device.getDeviceId()}) {
            UpdateDevice record = new UpdateDevice();
            record.setDeviceId(deviceId);
            record.setTimestamp(started);
            ConfigManager.getInstance().saveUpdateDevice(record);
        }
        assertEquals(2, ConfigManager.getInstance().getUpdateDevices().size());
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.talbemex.hyuvms.business.deviceUpdate.checkBrokenWhenLoginAPP"));
        // Once every record is resolved, ConfigManager returns null rather than an empty list.
        await(() -> ConfigManager.getInstance().getUpdateDevices() == null);
    }
}
