/*
 * Exercises the cloud account screen with a signed-in session. After signing in through the shared
 * helper and enabling the account, the test waits for the nickname to load. It then switches
 * account, which clears the token and opens the cloud login page, and signs in again. Finally it
 * signs out through the confirm dialog and checks the result code, the account flag and the token.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.content.Intent;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.videogo.openapi.CloudData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.talbemex.hyuvms.device.DeviceTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen shows the signed-in account, switches it, and signs out. */
@RunWith(RobolectricTestRunner.class)
public class EZVIZAccountMgrActivityTest {

    @Test
    public void showsTheAccountThenSignsOut() throws Exception {
        EZVIZAddDeviceActivityTest.signIn();
        // Signing in alone is not enough here; the account flag is also set on, and sign-out is
        // later checked to turn it off again.
        EzvizAccountBusiness.getInstance().setEnabled(true);

        final EZVIZAccountMgrActivity activity = Robolectric.buildActivity(EZVIZAccountMgrActivity.class).setup().get();
        final TextView nick = (TextView) activity.findViewById(R.id.tv_ezviz_login_nick_name);
        // The nickname arrives asynchronously, so the test waits for it before reading the other
        // fields.
        await(() -> "Demo".equals(nick.getText().toString()));
        assertEquals("demo@example.com", ((TextView) activity.findViewById(R.id.tv_ezviz_login_account)).getText().toString());
        // A height above zero shows that both rows were laid out as visible, not merely present in
        // the layout.
        assertTrue(activity.findViewById(R.id.rl_ezviz_accmgr_change_click).getHeight() > 0 && activity.findViewById(R.id.ll_ezviz_accmgr_logout).getHeight() > 0);

        // switching the account signs out and opens the cloud login page
        activity.findViewById(R.id.rl_ezviz_accmgr_change_click).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.videogo.main.EzvizWebViewActivity", login.getComponent().getClassName());
        assertNull(CloudData.get().token());
        // Signs in again so the sign-out below has a live session to end.
        CloudData.get().signIn("other@example.com", "other1234");

        activity.findViewById(R.id.ll_ezviz_accmgr_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        await(activity::isFinishing);
        // After the confirm, the screen finishes with this result code, turns the account flag off
        // and leaves no token.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertFalse(EzvizAccountBusiness.getInstance().isEnabled());
        assertNull(CloudData.get().token());
    }
}
