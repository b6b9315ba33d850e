package com.talbemex.hyuvms.ui.control.devices.activatedevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.device.DeviceTests;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sim.SimDevices;

/** Activating a stored device: the admin password is set on the device and stored; an active device says so. */
@RunWith(RobolectricTestRunner.class)
public class ActivateDeviceActivityTest {
    /**
     * The simulated device that the Camera entry on port 8001 talks to.
     */
    private final SimDevices.Device camera = SimDevices.find("127.0.0.1", 8001);
    /**
     * Captured when the test object is built, before any test changes the camera, so restoreCamera
     * can put it back.
     */
    private final String cameraPassword = camera.password;

    @Before
    public void setUp() throws Exception {
        DeviceTests.reset();
    }

    @After
    public void restoreCamera() {
        camera.activated = false;
        camera.password = cameraPassword;
    }

    private ActivateDeviceActivity activate(DeviceSession device, String password) throws Exception {
        // The current device is set statically before the activity is built.
        LocalDeviceInfoActivity.setCurrentDevice(device);
        ActivateDeviceActivity activity = Robolectric.buildActivity(ActivateDeviceActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm_password_edittext)).setText(password);
        activity.findViewById(R.id.confirm_button).performClick();
        // Blocks until the activity finishes, which is when its result intent is set.
        DeviceTests.waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void anInactiveDeviceGetsItsAdminPassword() throws Exception {
        // The Camera entry is stored with an empty password, as an inactive device has.
        DeviceSession device = DeviceTests.store("Camera", 8001, "admin", "");
        ActivateDeviceActivity activity = activate(device, "Garden2468x");
        // A status of 0 means activated; -1 would mean the extra was missing.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("activate_status", -1));
        assertTrue(camera.activated);
        assertEquals("Garden2468x", camera.password);
        // The new admin password is also written to the stored device.
        assertEquals("Garden2468x", ConfigManager.getInstance().loadDevices().get(0).getPassword());
    }

    @Test
    public void anActiveDeviceIsReportedAsAlreadyActivated() throws Exception {
        DeviceSession device = DeviceTests.store("Shop", 8000, "admin", "Admin12345");
        ActivateDeviceActivity activity = activate(device, "Other12345x");
        // The Shop device at port 8000 is already active, so the status is 1.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("activate_status", -1));
    }
}
