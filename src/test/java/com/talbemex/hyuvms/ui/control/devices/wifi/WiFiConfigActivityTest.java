/*
 * Drives Wi-Fi setup end to end against a simulated camera. The singleton WiFiSetupInfo is filled
 * with the camera's short serial, a network name and a password before the activity is built. The
 * test then waits for the activity to start the device form. It checks the form intent, the
 * network name the simulated camera received, and the port and full serial of the device the form
 * holds.
 */
package com.talbemex.hyuvms.ui.control.devices.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.talbemex.hyuvms.device.DeviceTests;

import sim.SimDevices;

/** One-step Wi-Fi setup: the new camera joins the network, is found on the LAN and opens the add form. */
@RunWith(RobolectricTestRunner.class)
public class WiFiConfigActivityTest {
    /**
     * The simulated camera at this address and port; that port is later expected on the device the
     * form holds.
     */
    private final SimDevices.Device camera = SimDevices.find("127.0.0.1", 8003);

    @After
    public void unplugCamera() {
        // Takes the simulated camera offline again after each test, so it is not left joined for
        // other tests.
        camera.online = false;
    }

    @Test
    public void theCameraFoundAfterSetupOpensTheAddForm() throws Exception {
        DeviceTests.wifiOn();
        WiFiSetupInfo.getInstance().setSerialNumber(camera.shortSerial());
        WiFiSetupInfo.getInstance().setSsid("Home");
        WiFiSetupInfo.getInstance().setPassword("secret123");
        WiFiConfigActivity activity = Robolectric.buildActivity(WiFiConfigActivity.class).setup().get();

        // Setup finishes asynchronously, so this polls until a started activity is queued instead
        // of checking right away.
        DeviceTests.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalDeviceInfoActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBooleanExtra("from_wifi_config_key", false));
        assertEquals("Home", camera.ssid);
        assertEquals(8003, LocalDeviceInfoActivity.getCurrentDevice().getPort());
        assertEquals(camera.serial, LocalDeviceInfoActivity.getCurrentDevice().getSerial());
    }
}
