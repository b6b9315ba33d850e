package com.talbemex.hyuvms.ui.control.devices.remotecontrol;

import static org.junit.Assert.assertEquals;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.device.DeviceTests;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import sim.SimDevices;

/** The remote's Menu and Cancel keys reach the recorder. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest {
    @Test
    public void menuAndCancelKeysReachTheDevice() throws Exception {
        DeviceTests.reset();
        SimDevices.Device recorder = SimDevices.find("127.0.0.1", 8000);
        recorder.keys.clear();
        LocalDeviceInfoActivity.setCurrentDevice(DeviceTests.store("Shop", 8000, "admin", "Admin12345"));
        RemoteControlActivity activity = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();

        activity.findViewById(R.id.btn_menu).performClick();
        DeviceTests.waitFor(() -> recorder.keys.size() == 1);
        activity.findViewById(R.id.btn_cancle).performClick();
        DeviceTests.waitFor(() -> recorder.keys.size() == 2);
        assertEquals(Arrays.asList(12, 14), recorder.keys);
    }
}
