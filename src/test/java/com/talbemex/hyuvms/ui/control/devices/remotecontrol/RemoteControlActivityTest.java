package com.talbemex.hyuvms.ui.control.devices.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.device.DeviceTests;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import sim.SimDevices;

/** The remote's Menu and Cancel keys and a tap on its pad (OK) reach the recorder. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest {
    @Test
    public void menuCancelAndPadTapReachTheDevice() throws Exception {
        DeviceTests.reset();
        SimDevices.Device recorder = SimDevices.find("127.0.0.1", 8000);
        recorder.keys.clear();
        LocalDeviceInfoActivity.setCurrentDevice(DeviceTests.store("Shop", 8000, "admin", "Admin12345"));
        RemoteControlActivity activity = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();

        activity.findViewById(R.id.btn_menu).performClick();
        DeviceTests.waitFor(() -> recorder.keys.size() == 1);
        activity.findViewById(R.id.btn_cancle).performClick();
        DeviceTests.waitFor(() -> recorder.keys.size() == 2);
        View pad = activity.findViewById(R.id.gesture_detector_content);
        assertTrue(pad.getHeight() > 0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down and an up at the same point, 50 ms apart, form a tap on the pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        DeviceTests.waitFor(() -> recorder.keys.size() == 3);
        // The three codes must appear in the order the presses were made: Menu, Cancel, then the
        // pad tap.
        assertEquals(Arrays.asList(12, 14, 13), recorder.keys);
    }
}
