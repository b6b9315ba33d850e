/*
 * Opens the LAN device list with Wi-Fi reported on and waits until every online simulated device
 * appears in the list's adapter. It then checks the first row's type label against the simulated
 * device at the same address and port. Finally it checks that tapping that row starts the info
 * screen and hands the device over through the info screen's static holder.
 */
package com.talbemex.hyuvms.ui.control.devices.sadp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.device.DeviceTests;
import com.talbemex.hyuvms.entity.SADPDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import sim.SimDevices;

/** The devices found on the LAN are listed with their model; a tap opens the found device. */
@RunWith(RobolectricTestRunner.class)
public class SADPDeviceListActivityTest {
    /**
     * Scans the adapter linearly and compares serial numbers, returning true on the first match.
     */
    private static boolean listed(ListView list, String serial) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SADPDevice) list.getAdapter().getItem(i)).getSerialNo().equals(serial)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void devicesOnTheLanAreListed() throws Exception {
        DeviceTests.wifiOn();
        SADPDeviceListActivity activity = Robolectric.buildActivity(SADPDeviceListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.sadp_device_listview);
        DeviceTests.waitFor(() -> {
            for (SimDevices.Device d : SimDevices.all()) {
                // Offline devices are skipped, so the wait ends once every online device is
                // listed, whatever else is in the list.
                if (d.online && !listed(list, d.serial)) {
                    return false;
                }
            }
            return true;
        });
        // Runs pending main-thread work so the list's child views reflect the adapter before row 0
        // is read.
        ShadowLooper.idleMainLooper();
        SADPDevice first = (SADPDevice) list.getAdapter().getItem(0);
        assertEquals(activity.getString(R.string.kDeviceType) + ": " + SimDevices.find(first.getIpAddress(), first.getPort()).type,
                ((TextView) list.getChildAt(0).findViewById(R.id.devicemanager_device_type)).getText().toString());

        shadowOf(list).performItemClick(0);
        assertEquals(SADPDeviceInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The device read back from SADPDeviceInfoActivity's static getter must be the tapped
        // adapter item 0.
        assertEquals(((SADPDevice) list.getAdapter().getItem(0)).getSerialNo(), SADPDeviceInfoActivity.getDevice().getSerialNo());
    }
}
