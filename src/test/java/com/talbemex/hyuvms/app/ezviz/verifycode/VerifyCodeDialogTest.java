/*
 * An encrypted cloud device's verify code is asked for through a dialog while another thread waits
 * in EncryptPasswordVerifier.loadInfo. Each test starts loadInfo on its own thread through a
 * FutureTask, finds the prompt with prompt(), types or cancels on it from the test thread, and
 * then reads the FutureTask's result with a 5 s limit. The verifier, the dialog and the device are
 * shared between the two threads, so the prompt must be on screen before the test touches it.
 */
package com.talbemex.hyuvms.app.ezviz.verifycode;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.ddns.EncryptPasswordVerifier;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.ui.control.config.AboutActivity;
import com.videogo.device.DeviceInfoEx;
import com.videogo.util.MD5Util;

import hik.pm.gaia.error.base.ErrorDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static com.talbemex.hyuvms.device.DeviceTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An encrypted cloud stream asks for the device's verify code on the screen in front; a wrong code asks again. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeDialogTest {

    /**
     * The code is hashed twice with MD5Util, so a typed code is accepted only when its double hash
     * matches this one; in the first test "ABCDEF" matches and "QWERTY" does not.
     */
    private static DeviceInfoEx encrypted(String code) {
        return new DeviceInfoEx("200000002", "127.0.0.1", 8001, 8001, true,
                MD5Util.getMD5String(MD5Util.getMD5String(code)), "127.0.0.1", 0, 0, 0, null, 0);
    }

    /**
     * The one-element array lets the lambda store the dialog it found, because a lambda can only
     * capture effectively final locals.
     */
    private static Dialog prompt() throws Exception {
        final Dialog[] d = new Dialog[1];
        // The verify code field is checked as well so that the error dialog, which is also the
        // latest dialog for a moment, is not taken for the prompt.
        await(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(R.id.sp7_device_verifycode_et) != null);
        return d[0];
    }

    @Test
    public void askedCodeIsCheckedAndKept() throws Exception {
        // An activity is set up first so that there is a screen in front for the verifier to show
        // its dialog on.
        Robolectric.buildActivity(AboutActivity.class).setup();
        final Device device = new Device();
        device.setName("Front door");
        final DeviceInfoEx info = encrypted("ABCDEF");
        // loadInfo waits for the user's answer, so it runs on its own thread while this thread
        // drives the dialog.
        FutureTask<Boolean> check = new FutureTask<>(() -> EncryptPasswordVerifier.getInstance().loadInfo(device, info));
        new Thread(check).start();

        Dialog dialog = prompt();
        ((EditText) dialog.findViewById(R.id.sp7_device_verifycode_et)).setText("QWERTY");
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        // After the wrong code, the newest dialog is the error message and not the prompt.
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(R.string.kVerifyCodeError),
                ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());
        // Dismissing the error leads to the code being asked for again, which the next prompt()
        // waits for.
        error.findViewById(R.id.dialog_positive_btn).performClick();

        dialog = prompt();
        ((EditText) dialog.findViewById(R.id.sp7_device_verifycode_et)).setText("ABCDEF");
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(check.get(5, TimeUnit.SECONDS));
        // The accepted code is kept on the device as its password, as typed.
        assertEquals("ABCDEF", device.getPassword());
    }

    @Test
    public void cancelledCodeFailsAndAnImmediateRetryIsRefused() throws Exception {
        Robolectric.buildActivity(AboutActivity.class).setup();
        final Device device = new Device();
        device.setName("Recorder");
        final DeviceInfoEx info = encrypted("QWERTY");
        FutureTask<Boolean> check = new FutureTask<>(() -> EncryptPasswordVerifier.getInstance().loadInfo(device, info));
        new Thread(check).start();
        prompt().findViewById(R.id.dialog_negative_btn).performClick();
        assertFalse(check.get(5, TimeUnit.SECONDS));

        // The ternary turns success into 0, so only a refusal with the expected error code passes.
        FutureTask<Integer> again = new FutureTask<>(() -> EncryptPasswordVerifier.getInstance().loadInfo(device, info)
                ? 0 : ErrorDispatcher.getLastError().getErrorCode());
        new Thread(again).start();
        assertEquals(120010, (int) again.get(5, TimeUnit.SECONDS));
    }
}
