/*
 * Tests SdkManager, whose getInstance returns a manager of the kind chosen by the static
 * setSdkType: GLOBAL gives a GlobalSdkManager and OPEN an OpenSdkManager. setUp sets the app info
 * and the global type before each test, so each test begins from the same static configuration.
 * One test signs out and expects the cloud's session error. It then fills in the login page that
 * the manager opens and expects the account's two devices. The other test checks when getInstance
 * keeps the same manager and when it builds a new one.
 */
package hik.pm.service.ezviz.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.videogo.exception.BaseException;
import com.videogo.main.EzvizWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkManager.setAppInfo(app, "key", null, null);
        SdkManager.setSdkType(SdkTypes.SdkType.GLOBAL_SDK_TYPE);
    }

    // signed out, the cloud refuses with the session error; signed in on the login page the facade opens, it lists the account's devices
    @Test
    public void signsInOnTheLoginPageAndListsTheAccountDevices() throws Exception {
        SdkManager.setSdkType(SdkTypes.SdkType.OPEN_SDK_TYPE);
        SdkManager sdk = SdkManager.getInstance();
        // Signing out first means the device-list call cannot succeed on a session left over from
        // an earlier test.
        sdk.logout2();
        try {
            sdk.getDeviceList2(0, 10);
            fail("signed out");
        } catch (BaseException e) {
            // The refusal arrives as a BaseException that carries code 110002.
            assertEquals(110002, e.getErrorCode());
        }

        sdk.openLoginPage2(0);
        // openLoginPage2 only starts an activity, so the test takes the recorded intent and builds
        // EzvizWebViewActivity from it itself; setup brings that activity through create, start
        // and resume.
        Intent page = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(EzvizWebViewActivity.class, page).setup().get();
        // The form is the first child of the content view, with the email field at index 0, the
        // password at 1 and the submit control at 2; a change to that layout breaks these casts
        // and indices.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("demo@example.com");
        ((EditText) form.getChildAt(1)).setText("demo1234");
        form.getChildAt(2).performClick();

        boolean told = false;
        // Any broadcast with the OAuth success action counts, and told stays false only if none
        // was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            told |= "com.videogo.action.OAUTH_SUCCESS_ACTION".equals(i.getAction());
        }
        assertTrue(told);
        // The first page of up to 10 devices must hold exactly the two the account owns.
        assertEquals(2, sdk.getDeviceList2(0, 10).size());
    }

    // switching the type finishes the other manager and makes a new one; asking again for the same type keeps it
    @Test
    public void switchingTheTypeReplacesTheManager() {
        // The type has not changed since setUp, so this is the global manager.
        SdkManager global = SdkManager.getInstance();
        assertTrue(global instanceof GlobalSdkManager);
        SdkManager.setSdkType(SdkTypes.SdkType.OPEN_SDK_TYPE);
        SdkManager open = SdkManager.getInstance();
        assertTrue(open instanceof OpenSdkManager);
        // Setting the type already in use keeps the instance, while switching back to GLOBAL
        // yields a manager other than the first global one.
        SdkManager.setSdkType(SdkTypes.SdkType.OPEN_SDK_TYPE);
        assertSame(open, SdkManager.getInstance());
        SdkManager.setSdkType(SdkTypes.SdkType.GLOBAL_SDK_TYPE);
        assertNotSame(global, SdkManager.getInstance());
    }
}
