/*
 * Tests adding a cloud device by serial. Each test signs in first; probe starts the add screen
 * with a serial in the "EZVIZ" extra, and the screen queries the cloud and shows a result panel.
 * enterCode fills the verify-code dialog and confirms it. The cloud data live for the whole JVM,
 * so the Garage serial is deleted after every test, whether or not the test added it. signIn is
 * also used by the other cloud tests.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import static com.talbemex.hyuvms.device.DeviceTests.await;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.init.GlobalSdkInit;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.videogo.openapi.CloudData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import hik.pm.service.ezviz.sdk.SdkManager;
import hik.pm.service.ezviz.sdk.SdkTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A cloud device is probed by its serial and added with its verify code. */
@RunWith(RobolectricTestRunner.class)
public class EZVIZAddDeviceActivityTest {


    /**
     * As in a fresh process, the cloud region chosen at first start starts the cloud SDK on
     * this application; then the user signs in.
     */
    public static void signIn() throws Exception {
        // Order as in a fresh process: the SDK type is bound first, then the region at index 1 is
        // picked, then the global init runs.
        EzvizAccountBusiness.getInstance().bindDevice(SdkTypes.SdkType.OPEN_SDK_TYPE);
        CloudAddressManager.getInstance().seekTo(1);
        new GlobalSdkInit().initGlobalSdk();
        // Drops any account connection left by an earlier test before signing in again.
        EzvizAccountBusiness.getInstance().disconnect();
        CloudData.get().signIn("demo@example.com", "demo1234");
    }

    /** The cloud data live as long as the test JVM: a device a test added leaves the account again. */
    @After
    public void removeGarage() {
        // Runs after every test, including those that never add the device, so the delete is
        // allowed to fail.
        try {
            SdkManager.getInstance().deleteDevice2("100000001");
        } catch (Exception e) {
            // it was not added
        }
    }

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    /**
     * Builds the add screen with the serial in the "EZVIZ" extra. Setup runs it through to
     * resumed, but the query it starts finishes later, so callers await the result panel.
     */
    private EZVIZAddDeviceActivity probe(String serial) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EZVIZAddDeviceActivity.class);
        intent.putExtra("EZVIZ", serial);
        final EZVIZAddDeviceActivity activity = Robolectric.buildActivity(EZVIZAddDeviceActivity.class, intent).setup().get();
        return activity;
    }

    private void enterCode(String code) {
        // Uses the newest dialog, so this must be called while the verify-code dialog is the
        // latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sp7_device_verifycode_et)).setText(code);
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        // Runs posted main-thread work so the effect of the confirm is visible before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addsADeviceWithItsVerifyCode() throws Exception {
        final EZVIZAddDeviceActivity activity = probe("100000001");
        // The result panel becomes visible only after the query has found the device.
        await(() -> activity.findViewById(R.id.device_query_result_layout).getVisibility() == View.VISIBLE);
        assertEquals("Garage", ((TextView) activity.findViewById(R.id.ez_device_name)).getText().toString());

        activity.findViewById(R.id.add_ez_device).performClick();
        enterCode("ABCDEF");
        // A correct code finishes the screen with the success toast, and the cloud list then holds
        // the serial.
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.kAddSucceed), ShadowToast.getTextOfLatestToast());
        boolean listed = false;
        // listed becomes true once any fetched entry has the serial, and |= keeps it true through
        // the rest of the loop.
        for (com.videogo.openapi.bean.EZDeviceInfo d : SdkManager.getInstance().getDeviceList2(0, 20)) {
            listed |= "100000001".equals(d.getDeviceSerial());
        }
        assertTrue(listed);
    }

    @Test
    public void aFailedProbeAfterAFoundDeviceAddsNothing() throws Exception {
        final EZVIZAddDeviceActivity activity = probe("100000001");
        await(() -> activity.findViewById(R.id.device_query_result_layout).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.ce_ezviz_device_serial)).setText("999999999");
        activity.findViewById(R.id.ezviz_device_query_btn).performClick();
        await(() -> activity.findViewById(R.id.device_query_result_layout).getVisibility() == View.GONE);
        activity.findViewById(R.id.add_ez_device).performClick();
        assertEquals(activity.getString(R.string.kDeviceHasAdded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidSerialAndEmptyOrWrongCodeAreRefused() throws Exception {
        // This serial is refused with a toast before any query, so no await is needed.
        probe("12ab");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kSerialNoInvalid), ShadowToast.getTextOfLatestToast());

        final EZVIZAddDeviceActivity activity = probe("100000001");
        await(() -> activity.findViewById(R.id.device_query_result_layout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.add_ez_device).performClick();
        // A blank code is refused inside the dialog, whose message turns into the code error.
        enterCode(" ");
        assertEquals(activity.getString(R.string.kEzvizErrorDeviceCode),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

        // Confirms the error message so the verify-code dialog is back for the next code.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        enterCode("WRONG1");
        final Dialog[] prompt = new Dialog[1];
        // A wrong code brings up a new dialog without the code field, and the screen stays open;
        // the one-element array holds that dialog because a lambda can only capture effectively
        // final locals.
        await(() -> (prompt[0] = ShadowDialog.getLatestDialog()) != null && prompt[0].isShowing()
                && prompt[0].findViewById(R.id.sp7_device_verifycode_et) == null);
        assertTrue(!activity.isFinishing());
    }
}
