/*
 * Edits the network parameters of a simulated recorder found on the LAN, using the SADP info
 * screen, and checks that the device takes the new port. The screen opens with action key 1. The
 * header's right button is tapped before the fields are filled and again to submit. An
 * out-of-range port is refused with a toast before any password is asked for. A valid port brings
 * up a password dialog, and entering the recorder's password lets the change reach the device.
 */
package com.talbemex.hyuvms.ui.control.devices.sadp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.device.DeviceTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import sim.SimDevices;

/** A device found on the LAN gets new network parameters after the form's checks and the admin password. */
@RunWith(RobolectricTestRunner.class)
public class SADPDeviceInfoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The recorder entry is shared with other tests, and this test changes its port.
     */
    private final SimDevices.Device recorder = SimDevices.find("127.0.0.1", 8002);

    @After
    public void restorePort() {
        // Puts the port back so later tests that look the recorder up at 8002 see it as before.
        recorder.port = 8002;
    }

    /**
     * Searches the view tree depth first for an EditText. It returns the view itself when it is
     * one and null when none is found. The test uses it to reach the password dialog's input
     * through the dialog's decor view.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theNetworkParametersAreChangedOnTheDevice() throws Exception {
        DeviceTests.wifiOn();
        SADPDeviceInfoActivity.setDevice(DeviceTests.foundOnLan(recorder.serial));
        SADPDeviceInfoActivity activity = Robolectric.buildActivity(SADPDeviceInfoActivity.class,
                new Intent(app, SADPDeviceInfoActivity.class).putExtra("device_action_key", 1)).setup().get();
        activity.findViewById(R.id.base_right_button).performClick();
        EditText port = activity.findViewById(R.id.sadp_deviceedit_port_editview);
        ((EditText) activity.findViewById(R.id.sadp_deviceedit_gateway_editview)).setText("127.0.0.1");
        port.setText("1500");
        activity.findViewById(R.id.base_right_button).performClick();
        // A port of 1500 lies outside the range the form accepts, so the submit stops at the range
        // toast and no dialog opens.
        assertEquals(app.getString(R.string.kErrorSADPDevicePortRange), ShadowToast.getTextOfLatestToast());

        port.setText("8012");
        activity.findViewById(R.id.base_right_button).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        firstEditText(password.getWindow().getDecorView()).setText(recorder.password);
        password.findViewById(R.id.dialog_positive_btn).performClick();
        // The change runs asynchronously, so the test polls until the success toast appears and
        // only then reads the recorder's port.
        DeviceTests.waitFor(() -> app.getString(R.string.kModifySucc).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8012, recorder.port);
    }
}
