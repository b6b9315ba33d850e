/*
 * Runs the cloud-access screen for a simulated recorder found on the LAN, first through its
 * verification-code checks and then through a successful change. The found device is passed in the
 * intent under "addp_bundle". Each confirm call fills both code fields and taps confirm, and the
 * latest toast shows which check stopped it. After a valid pair, a password dialog takes the
 * recorder's password. The activity finishes once the device has the new code and platform access
 * enabled. The after-hook puts the shared recorder's original code back and turns platform access
 * off.
 */
package com.talbemex.hyuvms.ui.control.devices.sadp.hikconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.device.DeviceTests;
import com.talbemex.hyuvms.entity.SADPDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sim.SimDevices;

/** Cloud access for a found device: the verification code's checks, then the code and the access are set on it. */
@RunWith(RobolectricTestRunner.class)
public class EnableHikConnectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SimDevices.Device recorder = SimDevices.find("127.0.0.1", 8000);
    /**
     * Captured when the test instance is built, before the test overwrites the code, so that
     * restore can put it back.
     */
    private final String code = recorder.verificationCode;

    @After
    public void restore() {
        recorder.verificationCode = code;
        recorder.platformEnabled = false;
    }

    /**
     * Searches the view tree depth first and returns the first EditText found, or null when there
     * is none. The test uses it to reach the password dialog's input.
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

    /**
     * Fills both the code field and the confirmation field, then taps confirm. The outcome is read
     * from the latest toast or dialog.
     */
    private void confirm(EnableHikConnectActivity activity, String code, String again) {
        ((EditText) activity.findViewById(R.id.cloud_p2p_verification_edittext)).setText(code);
        ((EditText) activity.findViewById(R.id.cloud_p2p_verification_confirm_edittext)).setText(again);
        activity.findViewById(R.id.cloud_p2p_confirm_button).performClick();
    }

    @Test
    public void theVerificationCodeIsCheckedThenSetWithCloudAccess() throws Exception {
        SADPDevice device = DeviceTests.foundOnLan(recorder.serial);
        EnableHikConnectActivity activity = Robolectric.buildActivity(EnableHikConnectActivity.class,
                new Intent(app, EnableHikConnectActivity.class).putExtra("addp_bundle", device)).setup().get();

        // Each failing case trips one check. Both fields are empty in the first. The two fields
        // differ in the second. In the third, the five-character "abc12" is refused by the length
        // rule while the six-character "abc123" below passes it.
        confirm(activity, "", "");
        assertEquals(app.getString(R.string.kVerifyCodeNotNull), ShadowToast.getTextOfLatestToast());
        confirm(activity, "abc123", "abc124");
        assertEquals(app.getString(R.string.kVerficaitonCodeNotMatch), ShadowToast.getTextOfLatestToast());
        confirm(activity, "abc12", "abc12");
        assertEquals(app.getString(R.string.kVerificationCodeLimiteTip), ShadowToast.getTextOfLatestToast());

        confirm(activity, "abc123", "abc123");
        Dialog password = ShadowDialog.getLatestDialog();
        firstEditText(password.getWindow().getDecorView()).setText(recorder.password);
        password.findViewById(R.id.dialog_positive_btn).performClick();
        // The change is asynchronous and the activity finishes when it completes, so the test
        // waits on isFinishing before reading the toast and the recorder's state.
        DeviceTests.waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.kModifySucc), ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", recorder.verificationCode);
        assertTrue(recorder.platformEnabled);
    }
}
