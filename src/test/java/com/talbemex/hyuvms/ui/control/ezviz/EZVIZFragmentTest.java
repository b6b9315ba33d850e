/*
 * Runs the cloud device flows inside RootActivity, which openAccountMenu opens on the account
 * menu. Each test signs in through EZVIZAddDeviceActivityTest.signIn and then drives one flow: web
 * sign-in and list load, device info to live view to delete, playback of a cloud channel, and an
 * expired session. Screens built from started intents are separate controllers, so the main
 * screen's lifecycle is stepped by hand to make it react. After each test the Garage serial is
 * removed and the push listener unregistered, since both live in static state across tests.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import com.talbemex.hyuvms.device.DeviceTests;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.GregorianCalendar;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.ui.control.dialog.CalendarRange;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragment;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragmentTest;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.play.MutiChannelActivity;
import com.talbemex.hyuvms.ui.control.playback.PlaybackFragment;
import com.talbemex.hyuvms.ui.control.main.RootActivity;
import com.videogo.main.EzvizWebViewActivity;
import com.videogo.openapi.CloudData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.support.v7.widget.RecyclerView;

import hik.pm.service.ezviz.sdk.SdkManager;

import static com.talbemex.hyuvms.device.DeviceTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in from the account menu, then the cloud device list, a device's info and live view of its channels, and deleting it; playback of a cloud device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveViewFragmentTest.SurfaceViewWithSurface.class)
public class EZVIZFragmentTest {

    /**
     * Binds the upgrade service first, then opens RootActivity on the account menu through the
     * switch_to_fragment extra; setup takes it to resumed.
     */
    private ActivityController<RootActivity> openAccountMenu() {
        DeviceTests.bindUpgradeService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class);
        intent.putExtra("switch_to_fragment", MenuType.MENU_ACCOUNT);
        return Robolectric.buildActivity(RootActivity.class, intent).setup();
    }

    @After
    public void removeAddedDevice() throws Exception {
        // Reuses the add test's cleanup to delete the Garage serial from the JVM-wide cloud data.
        new EZVIZAddDeviceActivityTest().removeGarage();
        // the sign-in registered this application's Getui listener in a static list
        com.talbemex.hyuvms.app.CustomApplication.getInstance().unregisterPush();
    }

    private static ListView list(RootActivity root) {
        return (ListView) root.findViewById(R.id.lv_ezviz_devicelist_list);
    }

    @Test
    public void signInShowsTheCloudDevices() throws Exception {
        EZVIZAddDeviceActivityTest.signIn();
        // Disconnects and disables the account after signing in, so the menu opens on the sign-in
        // button.
        EzvizAccountBusiness.getInstance().disconnect();
        EzvizAccountBusiness.getInstance().setEnabled(false);
        ActivityController<RootActivity> root = openAccountMenu();

        root.get().findViewById(R.id.open_ezviz_login_page_button).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EzvizWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The login page's intent is only recorded, so the page is built by hand from that intent.
        EzvizWebViewActivity login = Robolectric.buildActivity(EzvizWebViewActivity.class, page).setup().get();
        // The page builds its form in code without ids: children 0 and 1 are the name and password
        // fields, and child 2 is the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("demo@example.com");
        ((EditText) form.getChildAt(1)).setText("demo1234");
        form.getChildAt(2).performClick();
        // Sign-in completes asynchronously; the account flag turning on marks it as done.
        await(() -> EzvizAccountBusiness.getInstance().isEnabled());

        // Steps the main screen through pause, stop, restart and resume, as on a return from the
        // login page, so it reacts to the new sign-in.
        root.pause().stop().restart().start().resume();
        // The signed-in account holds two devices before any test adds one.
        await(() -> list(root.get()).getAdapter().getCount() == 2);
        assertEquals(android.view.View.VISIBLE, root.get().findViewById(R.id.ezviz_device_list_layout).getVisibility());
        assertTrue(root.get().findViewById(R.id.ll_ezviz_devicelist_accountmgr).getHeight() > 0);
    }

    @Test
    public void deviceInfoLiveViewAndDelete() throws Exception {
        EZVIZAddDeviceActivityTest.signIn();
        // Adds the Garage device with its code directly through the SDK, which makes three devices
        // in the list.
        SdkManager.getInstance().addDevice2("100000001", "ABCDEF");
        EzvizAccountBusiness.getInstance().setEnabled(true);
        ActivityController<RootActivity> main = openAccountMenu();
        final RootActivity root = main.get();
        // live view, where the app starts, has its page too
        com.talbemex.hyuvms.ui.control.main.RootActivityTest.selectMenu(root, 1);
        com.talbemex.hyuvms.ui.control.main.RootActivityTest.selectMenu(root, 0);
        await(() -> list(root).getAdapter().getCount() == 3);

        int recorder = -1;
        // The list order is not fixed, so the row is looked up by its name.
        for (int i = 0; i < 3; i++) {
            if ("Recorder".equals(((com.talbemex.hyuvms.entity.device.Device) list(root).getAdapter().getItem(i)).getName())) {
                recorder = i;
            }
        }
        list(root).performItemClick(null, recorder, recorder);
        Intent info = shadowOf(root).getNextStartedActivity();
        // Pauses and stops the main screen as it would be when the info screen covers it.
        main.pause().stop();
        EZVIZDeviceInfoActivity infoScreen = Robolectric.buildActivity(EZVIZDeviceInfoActivity.class, info).setup().get();
        assertEquals("Recorder", ((TextView) infoScreen.findViewById(R.id.tv_ezviz_dvinfo_name)).getText().toString());
        // The recorder reports 4 channels, and the preview loads those 4 into the live repository.
        assertEquals("4", ((TextView) infoScreen.findViewById(R.id.tv_ezviz_dvinfo_channel)).getText().toString());
        assertTrue(infoScreen.findViewById(R.id.ll_ezviz_dvinfo_preview).getHeight() > 0);
        infoScreen.findViewById(R.id.ll_ezviz_dvinfo_preview).performClick();
        Intent live = shadowOf(infoScreen).getNextStartedActivity();
        assertEquals(MenuType.MENU_LIVE_VIEW, live.getSerializableExtra("switch_to_fragment"));
        assertTrue(live.getBooleanExtra("is_need_replay_liveview", false));
        assertEquals(4, LiveMemoryRepository.getInstance().getChannels().size());
        // the main screen (singleTask) comes back with the intent; the recorder's cameras 1-4 are its IP
        // channels 33-36: each plays once its verify code is entered
        main.restart();
        // Restart, then newIntent, then resume is the order in which Android brings a stopped
        // activity back with a new intent.
        main.newIntent(live).resume();
        // The first channel's play asks for the device verify code in a dialog that holds the code
        // field.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.sp7_device_verifycode_et) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sp7_device_verifycode_et)).setText("ZXCVBN");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // The first four windows of the live view fragment, found by its tag, hold the recorder's
        // four channels.
        java.util.List<PlayItem> windows = ((LiveViewFragment) root.getSupportFragmentManager()
                .findFragmentByTag("MENU_LIVE_VIEW")).getPlayWindows().getWindows().subList(0, 4);
        await(() -> {
            for (PlayItem w : windows) if (w.getState() != PlayItem.PlayState.PLAYING) return false;
            return true;
        });
        // left, and its streams released before the next test's screen starts
        main.pause().stop();
        // Waits on each of the four windows, not only the first.
        await(() -> {
            for (PlayItem w : windows) if (w.getState() != PlayItem.PlayState.IDLE) return false;
            return true;
        });

        int garage = -1;
        for (int i = 0; i < 3; i++) {
            if ("Garage".equals(((com.talbemex.hyuvms.entity.device.Device) list(root).getAdapter().getItem(i)).getName())) {
                garage = i;
            }
        }
        // The long press is sent through the listener directly with a null view, and the delete is
        // then confirmed in the dialog.
        list(root).getOnItemLongClickListener().onItemLongClick(list(root), null, garage, garage);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // The list drops back to the two original devices once the cloud removal completes, and
        // the SDK list must no longer hold the serial.
        await(() -> list(root).getAdapter().getCount() == 2);
        for (com.videogo.openapi.bean.EZDeviceInfo d : SdkManager.getInstance().getDeviceList2(0, 20)) {
            assertFalse("100000001".equals(d.getDeviceSerial()));
        }
    }

    /** A cloud device ticked in the playback channel list plays back its records. */
    @Test
    public void cloudChannelPickedForPlaybackPlays() throws Exception {
        EZVIZAddDeviceActivityTest.signIn();
        EzvizAccountBusiness.getInstance().setEnabled(true);
        ActivityController<RootActivity> root = openAccountMenu();
        await(() -> list(root.get()).getAdapter().getCount() == 2);
        // Menu index 2 opens the playback page.
        com.talbemex.hyuvms.ui.control.main.RootActivityTest.selectMenu(root.get(), 2);
        // the span as the picker's date fields set it: 16 Dec 2026, 06:00-10:00, the day the camera's stream holds
        long[] span = {CalendarRange.getCalendars()[0].getTimeInMillis(), CalendarRange.getCalendars()[1].getTimeInMillis()};
        // Sets the span to 06:00 to 10:00 on that day; the finally block puts back the saved span,
        // since CalendarRange is static and later tests read it.
        CalendarRange.setTimeRange(new GregorianCalendar(2026, 11, 16, 6, 0).getTimeInMillis(),
                new GregorianCalendar(2026, 11, 16, 10, 0).getTimeInMillis());
        try {
            root.get().findViewById(R.id.playback_right_button).performClick();
            MutiChannelActivity picker = Robolectric.buildActivity(MutiChannelActivity.class,
                    shadowOf(root.get()).getNextStartedActivity()).setup().get();
            // The picker's channel list is reached through its private fields by reflection.
            RecyclerView devices = ReflectionHelpers.getField(ReflectionHelpers.getField(picker, "liveChannelAdapter"), "recyclerView");
            devices.getChildAt(0).findViewById(R.id.checkbox).performClick(); // Front door, recorded 07:00-07:30 each day
            picker.findViewById(R.id.menu_right_start).performClick();
            // Steps the main screen as on a return from the picker, so playback starts with the
            // ticked channel.
            root.pause().stop().restart().start().resume();
            final PlayItem window = PlaybackFragment.instance.getCurrentChannel();
            // the verify code is asked for unless an earlier test of this process has entered it
            java.util.concurrent.Callable<Boolean> asked = () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.sp7_device_verifycode_et) != null;
            // Waits for whichever comes first, playing or the code prompt; the check below answers
            // the prompt if one is up.
            await(() -> window.getState() == PlayItem.PlayState.PLAYING || asked.call());
            if (asked.call()) {
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sp7_device_verifycode_et)).setText("QWERTY");
                ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
            }
            await(() -> window.getState() == PlayItem.PlayState.PLAYING);
            // Stopping the screen must bring the window back to IDLE before it is destroyed.
            root.pause().stop();
            await(() -> window.getState() == PlayItem.PlayState.IDLE);
            root.destroy();
        } finally {
            // Restores the span saved before the test, even when an assertion failed.
            CalendarRange.setTimeRange(span[0], span[1]);
        }
    }

    @Test
    public void expiredSessionAsksToSignInAgain() throws Exception {
        EZVIZAddDeviceActivityTest.signIn();
        EzvizAccountBusiness.getInstance().setEnabled(true);
        // Signs in again and then logs out through the SDK, so the stored session no longer works
        // when the menu opens.
        CloudData.get().signIn("demo@example.com", "demo1234");
        SdkManager.getInstance().logout2();
        openAccountMenu();
        // Opening the menu finds the session dead, turns the account flag off and starts the login
        // page.
        await(() -> !EzvizAccountBusiness.getInstance().isEnabled());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EzvizWebViewActivity.class.getName(), page.getComponent().getClassName());
    }
}
