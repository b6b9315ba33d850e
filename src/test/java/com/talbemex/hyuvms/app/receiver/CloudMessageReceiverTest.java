/*
 * Alarm pushes arriving over Firebase, Getui and XMPP are traced to what the app does with them: a
 * listed alarm message when in the foreground, a notification when in the background. setUp adds
 * one recorder with serial SERIAL and a channel "Entrance" and clears the message list, so counts
 * start at zero. Push services are built and started by hand from the intents the shadow
 * application recorded, and the main looper is idled so that posted work finishes. tearDown
 * unregisters the Getui listener and deletes the devices, because that listener list outlives the
 * test's application.
 */
package com.talbemex.hyuvms.app.receiver;

import com.talbemex.hyuvms.device.DeviceTests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.talbemex.hyuvms.CustomFirebaseMessagingService;
import com.igexin.sdk.PushManager;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.cloudmessage.xmpp.XMPPIntentService;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.AlarmMessage;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.manager.impl.CloudMessageManagerImpl;

import hik.pm.service.ezviz.push.channel.GetuiPushService;
import hik.pm.service.ezviz.push.getui.service.GeTuiIntentService;

import org.b.a.u;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** An alarm push reaches the alarm list in the foreground and a notification in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class CloudMessageReceiverTest {
    /**
     * Pushes name this serial in their ext field, so they match the device added in setUp.
     */
    private static final String SERIAL = "NVR04C0420160101CCRR100000001";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceSession device = DeviceTests.session("shop-nvr", 8000, "admin", null);
        device.setSerial(SERIAL);
        device.setAudioMode(1);
        // The channel's name is what a listed alarm shows as its channel name.
        device.addChannel(new LocalChannel(0, "Entrance", 1, 1, true));
        DeviceTests.deleteDevices();
        assertTrue(DeviceManager.getInstance().addDevice(device));
        // Messages kept by earlier tests are removed so that the size checks count only this
        // test's alarms.
        CloudMessageManagerImpl.getInstance().clearMessages();
    }

    @After
    public void tearDown() {
        // the Getui listener list is static: the next test's application registers its own
        CustomApplication.getInstance().unregisterPush();
        DeviceTests.deleteDevices();
    }

    /** The push server's side: a Firebase data message from the app's sender, run through the app's service. */
    private void pushThroughFirebase(String type, String ext) {
        Map<String, String> data = new HashMap<>();
        data.put("message", type);
        data.put("ext", ext);
        // deliver must accept the message; it then starts the app's messaging service, whose
        // intent is taken next.
        assertTrue(FirebaseMessagingService.deliver(app, "YOUR_FCM_SENDER_ID", data));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CustomFirebaseMessagingService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firebaseAlarmOfAWatchedDeviceIsListedInTheForeground() {
        CustomApplication.getInstance().getSessionInfo().setForeground(true);
        // The ext holds the serial and a time with its offset; the remaining fields are passed as
        // they are.
        pushThroughFirebase("vmd", SERIAL + ",2026-12-16T10:00:00+08:00,1,V1");

        List<AlarmMessage> messages = CloudMessageManagerImpl.getInstance().getMessages();
        assertEquals(1, messages.size());
        assertEquals("Entrance", messages.get(0).getChannelName());
        assertEquals(AlarmMessage.DeviceType.LOCALDEVICE, messages.get(0).getDeviceType());
    }

    @Test
    public void alarmTimeIsTheDevicesInstantInSummerTime() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            CustomApplication.getInstance().getSessionInfo().setForeground(true);
            pushThroughFirebase("vmd", SERIAL + ",2026-07-16T10:00:00+08:00,1,V1");

            long appTime = CloudMessageManagerImpl.getInstance().getMessages().get(0).getAppTime();
            assertEquals(Instant.parse("2026-07-16T02:00:00Z").getEpochSecond(), appTime / 1000);
        } finally {
            // The default zone is put back so that later tests see the zone they started with.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void firebaseAlarmInTheBackgroundIsANotification() {
        CustomApplication.getInstance().getSessionInfo().setForeground(false);
        pushThroughFirebase("vmd", SERIAL + ",2026-12-16T10:00:00+08:00,1,V1");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // In the background the alarm becomes a notification only; nothing is added to the list.
        assertEquals(0, CloudMessageManagerImpl.getInstance().getMessages().size());
    }

    /** Runs the services the push stand-in started, as the system would. */
    private void runStartedServices() {
        Intent started;
        // The whole queue is drained; any started service other than GeTuiIntentService is dropped
        // without running.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (GeTuiIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(GeTuiIntentService.class, started).create().startCommand(0, 1);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The intent service handles its intent on its own thread: waits (at most 5 s) for n notifications. */
    private int awaitNotifications(int n) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // At most 50 rounds of 100 ms. The count is returned rather than asserted, so a caller can
        // also check that nothing arrived.
        for (int i = 0; i < 50 && shadowOf(nm).getAllNotifications().size() < n; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(nm).getAllNotifications().size();
    }

    @Test
    public void getuiAlarmOfTheSignedInAccountIsNotified() throws InterruptedException {
        // a signed-in cloud account: the app registers its Getui listener and starts the push service
        SystemConfig.getInstance().setLoggedIn(true);
        CustomApplication.getInstance().registerPush();
        // The listener must be registered before the push service starts so that delivered
        // messages reach the app.
        new GetuiPushService().start(app);
        String body = "{\"message\":\"alarm\",\"ext\":\"1,2026-12-16 10:00:00,C12345678,1,10002\"}";
        assertTrue(PushManager.getInstance().deliver(app, "task1", "msg1", body.getBytes()));
        runStartedServices();

        // The notification comes from the intent service's own thread, hence the wait.
        assertEquals(1, awaitNotifications(1));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(com.talbemex.hyuvms.R.string.kMotionDetectionAlarm),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void getuiPushOfAnUnknownTagIsDropped() throws InterruptedException {
        SystemConfig.getInstance().setLoggedIn(true);
        CustomApplication.getInstance().registerPush();
        new GetuiPushService().start(app);
        // Only the first field of ext differs from the notified case; the test name calls this an
        // unknown tag.
        String body = "{\"message\":\"alarm\",\"ext\":\"2,2026-12-16 10:00:00,C12345678,1,10002\"}";
        PushManager.getInstance().deliver(app, "task1", "msg1", body.getBytes());
        runStartedServices();

        // The full wait runs out, and no notification may have appeared.
        assertEquals(0, awaitNotifications(1));
    }

    @Test
    public void xmppAlarmOfAWatchedDeviceIsListed() throws Exception {
        StandInServer server = StandInServer.forTest();
        ServiceController<XMPPIntentService> service = null;
        try {
            CloudAddressManager.getInstance().setVolume(248);
            CustomApplication.getInstance().getSessionInfo().setForeground(true);
            // the service registers the phone with the push server and signs in to its XMPP host
            service = Robolectric.buildService(XMPPIntentService.class).create();
            // Registrations on the server are keyed by the phone's hardware code.
            String user = SystemConfig.getInstance().getHardwareCode();
            String iq = "<iq type=\"set\" id=\"n1\"><notification xmlns=\"androidpn:iq:notification\"><id>n1</id>"
                    + "<apiKey>k</apiKey><message>vmd</message><ext>" + SERIAL + ",2026-12-16T10:00:00+08:00,1,V1</ext></notification></iq>";
            int taken = 0;
            // Retries every 100 ms, up to 50 times, until a registration id for the hardware code
            // exists and the delivery call returns non-zero.
            for (int i = 0; i < 50 && taken == 0; i++) {
                Thread.sleep(100);
                String id = server.pushRegistrations.get(user);
                taken = id == null ? 0 : u.deliver(id, iq);
            }
            assertEquals(1, taken);
            ShadowLooper.idleMainLooper();

            List<AlarmMessage> messages = CloudMessageManagerImpl.getInstance().getMessages();
            assertEquals(1, messages.size());
            assertEquals(SERIAL, messages.get(0).getDeviceSerial());
        } finally {
            // The service is destroyed even when an assertion fails, so its connection does not
            // reach the next test.
            if (service != null) {
                service.destroy();
            }
        }
    }
}
