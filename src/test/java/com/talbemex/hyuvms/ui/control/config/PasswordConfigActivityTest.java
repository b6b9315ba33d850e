/*
 * Tests the app password through PasswordConfigActivity and PasswordEditActivity. The helper edit
 * opens the edit screen in a given mode, fills its fields in order and submits. A screen that is
 * finishing means the input was accepted, and SystemConfig holds the result. One test turns the
 * password on, changes it and clears it. The other checks that a mismatch, an empty entry and a
 * wrong current password are refused with their messages, leaving the stored password unchanged.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.content.Intent;
import android.widget.EditText;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.common.constant.WifiSecurityConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app password is turned on from the settings screen, then changed; wrong input is refused. */
@RunWith(RobolectricTestRunner.class)
public class PasswordConfigActivityTest {

    /**
     * The mode travels in the "password_mode" extra. MODIFY fills the old, new and confirm fields;
     * every other mode fills password then confirm, so CLEAR's single value goes into the password
     * field. The right title button submits.
     */
    private PasswordEditActivity edit(WifiSecurityConfig.WifiAction mode, String... fields) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordEditActivity.class);
        intent.putExtra("password_mode", mode);
        PasswordEditActivity activity = Robolectric.buildActivity(PasswordEditActivity.class, intent).setup().get();
        int[] ids = mode == WifiSecurityConfig.WifiAction.MODIFY
                ? new int[]{R.id.old_password_edittext, R.id.new_password_edittext, R.id.confirm_password_edittext}
                : new int[]{R.id.password_edittext, R.id.confirm_password_edittext};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(fields[i]);
        }
        activity.findViewById(R.id.base_right_button).performClick();
        return activity;
    }

    @Test
    public void turnPasswordOnThenChangeIt() {
        PasswordConfigActivity config = Robolectric.buildActivity(PasswordConfigActivity.class).setup().get();
        config.findViewById(R.id.password_switch_imageview).performClick();
        // The switch opens the edit screen in CREATE mode.
        Intent next = shadowOf(config).getNextStartedActivity();
        assertEquals(PasswordEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WifiSecurityConfig.WifiAction.CREATE, next.getSerializableExtra("password_mode"));

        assertTrue(edit(WifiSecurityConfig.WifiAction.CREATE, "1234", "1234").isFinishing());
        // Each accepted step finishes the screen and updates SystemConfig, and CLEAR with the
        // current password empties it.
        assertEquals("1234", SystemConfig.getInstance().getPassword());

        assertTrue(edit(WifiSecurityConfig.WifiAction.MODIFY, "1234", "5678", "5678").isFinishing());
        assertEquals("5678", SystemConfig.getInstance().getPassword());

        assertTrue(edit(WifiSecurityConfig.WifiAction.CLEAR, "5678").isFinishing());
        assertEquals("", SystemConfig.getInstance().getPassword());
    }

    @Test
    public void mismatchedOrWrongPasswordsAreRefused() {
        // A mismatched confirmation is refused, and so is an empty password, each with its own
        // message.
        assertFalse(edit(WifiSecurityConfig.WifiAction.CREATE, "1234", "4321").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kErrorApplicationPasswordNotMatch),
                ShadowToast.getTextOfLatestToast());
        assertFalse(edit(WifiSecurityConfig.WifiAction.CREATE, "", "").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kErrorApplicationPasswordNull),
                ShadowToast.getTextOfLatestToast());

        // Set directly, so that the wrong current password below is checked against a known value.
        SystemConfig.getInstance().setPassword("1111");
        assertFalse(edit(WifiSecurityConfig.WifiAction.MODIFY, "2222", "3333", "3333").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kErrorApplicationPasswordWrong),
                ShadowToast.getTextOfLatestToast());
        assertFalse(edit(WifiSecurityConfig.WifiAction.CLEAR, "2222").isFinishing());
        // Clearing with a wrong password is refused and keeps "1111".
        assertEquals("1111", SystemConfig.getInstance().getPassword());
    }
}
