/*
 * Two start-up paths of cloud messaging are run on the CustomApplication: storing the push token
 * when the Firebase instance id service is started, and the start-up sync that starts XMPP push.
 * Both drive services by hand as the system would, taking each started intent from the shadow
 * application and idling the main looper so that posted work runs. Devices added in a test are
 * deleted afterwards.
 */
package com.talbemex.hyuvms.app.init;

import com.talbemex.hyuvms.device.DeviceTests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talbemex.hyuvms.CustomFirebaseInstanceIdService;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.cloudmessage.xmpp.XMPPIntentService;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/** The push token is kept when Firebase hands a new one; the start-up sync brings alarm push back up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class CloudMessageSyncTest {

    @After
    public void tearDown() {
        // Removes the devices a test added, so the next test starts with an empty device list.
        DeviceTests.deleteDevices();
    }

    @Test
    public void aNewFirebaseTokenIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        // Asking for the token is what starts the instance id service; the test takes that service
        // intent next.
        String token = FirebaseInstanceId.getInstance().getToken();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CustomFirebaseInstanceIdService.class.getName(), started.getComponent().getClassName());
        // The service is created and given one start command, as the system would after the start.
        Robolectric.buildService(CustomFirebaseInstanceIdService.class, started).create().startCommand(0, 1);
        // Idling runs what the service posted to the main thread before the stored token is read.
        ShadowLooper.idleMainLooper();
        assertEquals(token, SystemConfig.getInstance().getFcmRegisterId());
    }

    @Test
    public void startUpSyncStartsXmppPushForADeviceWithAlarmPushOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // StandInServer.forTest() must run before the sync starts, so that the servers the sync
        // calls answer.
        StandInServer.forTest();
        DeviceSession device = DeviceTests.session("shop-nvr", 8000, "admin", null);
        device.setSerial("NVR04C0420160101CCRR100000001");
        device.setAudioMode(1);
        // Devices from earlier runs are removed first, so addDevice is given an empty list.
        DeviceTests.deleteDevices();
        assertTrue(DeviceManager.getInstance().addDevice(device));
        CloudAddressManager.getInstance().setVolume(248);

        // start2 starts the sync thread; the loop below waits for its effects.
        CustomApplication.getInstance().getAppDelegate().start2();
        String xmpp = XMPPIntentService.newIntent().getAction();
        boolean xmppStarted = false;
        // the sync thread posts the XMPP start, then marks the alarm set
        for (int i = 0; i < 100 && !(xmppStarted && SystemConfig.getInstance().isCorrectAlarmSetAboutHikOnline()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // Every started service is drained each round, and the match is ORed in so that an
            // XMPP start seen in an earlier round is not lost.
            for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
                xmppStarted |= xmpp.equals(started.getAction());
            }
        }
        assertTrue(xmppStarted);
        assertTrue(SystemConfig.getInstance().isCorrectAlarmSetAboutHikOnline());
    }
}
