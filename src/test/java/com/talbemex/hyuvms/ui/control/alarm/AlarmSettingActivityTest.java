/*
 * Tests the alarm push switch of AlarmSettingActivity for one recorder. setUp builds a session
 * with a fixed serial and one channel, deletes old devices and adds this one through
 * DeviceManager. Each test opens the screen and taps the first row's switch through tapSwitch,
 * then reads the switch state from the session's audio mode: 1 on, 0 off. The first test sends the
 * simulated device's web traffic to StandInServer to capture the alarm host and push registration.
 * The second removes the active network.
 */
package com.talbemex.hyuvms.ui.control.alarm;

import com.talbemex.hyuvms.device.DeviceTests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import sim.SimDevices;

/** A device's alarm push switched on (device alarm host, push server); without a network it stays off with the error shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class AlarmSettingActivityTest {
    /**
     * SimDevices.lookup finds the simulated recorder by this serial, and StandInServer keys its
     * alarm hosts by it.
     */
    private static final String SERIAL = "NVR04C0420160101CCRR100000001";
    private Application app;
    private DeviceSession device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        device = DeviceTests.session("shop-nvr", 8000, "admin", "Admin12345");
        device.setSerial(SERIAL);
        device.addChannel(new LocalChannel(0, "Entrance", 1, 1, true));
        // Existing devices are deleted before the add, and the add must succeed or the test stops
        // here.
        DeviceTests.deleteDevices();
        assertTrue(DeviceManager.getInstance().addDevice(device));
    }

    private View tapSwitch() {
        AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.alarm_setting_list);
        // Builds row 0 straight from the adapter rather than through layout, so its switch can be
        // clicked even if the list was never drawn.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.alarm_setting_imageview).performClick();
        return row;
    }

    @After
    public void tearDown() {
        DeviceTests.deleteDevices();
    }

    @Test
    public void switchingAlarmPushOnSetsTheDeviceAlarmHostAndRegisters() throws Exception {
        StandInServer server = StandInServer.forTest();
        CloudAddressManager.getInstance().setVolume(1);
        SimDevices.Device simulated = SimDevices.lookup(SERIAL);
        // The simulated device is shared, so its real port is saved and put back in finally.
        int httpPort = simulated.httpPort;
        try {
            // the device's web server is the stand-in's (its alarm-host page answers for the device)
            simulated.httpPort = server.port();
            tapSwitch();
            // Waits for the switch state on the session to become 1.
            DeviceTests.await(() -> device.getAudioMode() == 1);
            // The alarm host written for this serial names port 7200, and exactly one push
            // registration reached the server.
            assertTrue(server.alarmHosts.get(SERIAL).contains("<portNo>7200</portNo>"));
            assertEquals(1, server.pushRegistrations.size());
        } finally {
            simulated.httpPort = httpPort;
        }
    }

    @Test
    public void withoutNetworkTheSwitchStaysOff() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device cannot be reached.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapSwitch();
        DeviceTests.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(0, device.getAudioMode());
        // Both the session held by the test and the one DeviceManager returns by serial stay at 0.
        assertEquals(0, DeviceManager.getInstance().getDeviceBySerial(SERIAL).getAudioMode());
    }
}
