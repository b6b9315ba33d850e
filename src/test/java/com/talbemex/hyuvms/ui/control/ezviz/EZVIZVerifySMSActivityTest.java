/*
 * Opens the verification screen with a login name and password in its extras and enters a
 * six-digit code without ever requesting one. It then checks that confirm shows the get-code
 * failure toast and keeps the screen open.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.content.Intent;
import android.widget.EditText;

import com.talbemex.hyuvms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The SMS/e-mail verification screen refuses a code that was never requested. */
@RunWith(RobolectricTestRunner.class)
public class EZVIZVerifySMSActivityTest {

    @Test
    public void codeNotRequestedIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EZVIZVerifySMSActivity.class);
        intent.putExtra("LoginName", "demo@example.com");
        intent.putExtra("LoginPassword", "demo1234");
        EZVIZVerifySMSActivity activity = Robolectric.buildActivity(EZVIZVerifySMSActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.devicemanager_sms_verify_edittext)).setText("123456");
        // No code was requested beforehand, so the confirm must fail with the toast instead of
        // finishing the screen.
        activity.findViewById(R.id.sms_verify_code_confirm_btn).performClick();
        assertEquals(activity.getString(R.string.kGetVerifyCodeFail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
