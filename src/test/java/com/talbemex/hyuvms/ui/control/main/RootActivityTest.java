/*
 * Robolectric tests of the main screen: switching pages from the left menu, tablet mode on and
 * off, confirmed log out, the app-password lock after a return from background, and the offline
 * notice on screen-on. setUp makes the activity manager report RootActivity as the top task and
 * saves the stored tablet setting. tearDown puts that setting back and clears the logged-in flag,
 * because tests change both through app-wide getInstance() objects. The selectMenu helper taps a
 * menu entry by binding a fresh view holder for that position, and is public static so other tests
 * can call it. Page checks then read visibility and titles from the views the activity has in
 * place.
 */
package com.talbemex.hyuvms.ui.control.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.Start;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.settings.SettingsManager;
import com.talbemex.hyuvms.ui.component.VerifyPasswordActivity;
import com.talbemex.hyuvms.ui.control.alarm.AlarmFragment;
import com.talbemex.hyuvms.ui.control.alarm.AlarmSettingActivity;
import com.talbemex.hyuvms.ui.control.config.LocalConfigFragment;
import com.talbemex.hyuvms.ui.control.devices.LocalDeviceListFragment;
import com.talbemex.hyuvms.ui.control.devices.qrcode.CaptureActivity;
import com.talbemex.hyuvms.ui.control.ezviz.EZVIZFragment;
import com.talbemex.hyuvms.ui.control.images.PictureVideoFragment;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragment;
import com.talbemex.hyuvms.ui.control.playback.PlaybackFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Menu switching, log out, app-password lock, screen on while offline, tablet mode. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
    /**
     * The Robolectric application, used for permissions, system services, broadcasts and the
     * background flag.
     */
    private CustomApplication app;
    /**
     * Tablet setting read before each test and written back in tearDown, so one test's change does
     * not carry into the next.
     */
    private int tabletMode;

    @Before
    public void setUp() throws Exception {
        app = (CustomApplication) RuntimeEnvironment.getApplication();
        Start.bindLocalService(app, "com.talbemex.hyuvms.ui.control.devices.upgrade.CheckNewerVerisionService");
        // the system reports this app's screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The shadow's task list holds just this one task, so a query of running tasks sees
        // RootActivity on top.
        task.topActivity = new ComponentName(app, RootActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        tabletMode = SettingsManager.getInstance().getStoredValue();
    }

    @After
    public void tearDown() {
        SettingsManager.getInstance().setStoredValue(tabletMode);
        SystemConfig.getInstance().setLoggedIn(false);
    }

    /**
     * Builds and resumes the main screen, then idles so work posted during startup has run before
     * the test looks at it.
     */
    private static RootActivity openRoot() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        Start.idle();
        return root;
    }

    /** Taps the left menu's item at this position. */
    public static void selectMenu(RootActivity root, int position) {
        // The first child of getLoadingView() is the menu RecyclerView; the same view's isOpen()
        // tells whether the menu is open.
        RecyclerView menu = (RecyclerView) root.getLoadingView().getChildAt(0);
        // Creates a holder of view type 0 and binds the position through the adapter, so the tap
        // works whether or not the list has laid that row out.
        RecyclerView.ViewHolder holder = menu.getAdapter().createViewHolder(menu, 0);
        ((LeftMenuAdapter) menu.getAdapter()).bindViewHolder(holder, position);
        // Clicking the bound row's list_item runs the adapter's click handling for that position.
        holder.itemView.findViewById(R.id.list_item).performClick();
        // Idling lets the page switch finish before callers check which fragment is visible.
        Start.idle();
    }

    @Test
    public void leftMenuSwitchesBetweenTheSevenAreas() {
        RootActivity root = openRoot();
        RecyclerView menu = (RecyclerView) root.getLoadingView().getChildAt(0);
        // Expected pages by menu position: 0 account, 1 live view, 2 playback, 3 devices, 4
        // alarms, 5 pictures, 6 local settings.
        Class<?>[] expected = {EZVIZFragment.class, LiveViewFragment.class, PlaybackFragment.class,
                LocalDeviceListFragment.class, AlarmFragment.class, PictureVideoFragment.class, LocalConfigFragment.class};
        assertEquals(7, menu.getAdapter().getItemCount());

        for (int i = 0; i < 7; i++) {
            // each page, on a phone, draws the menu button that opens the left menu
            assertTrue(root.findViewById(R.id.main_wrap_frame).isShown());
            // The menu button must open the menu before each selection, as a user would.
            root.findViewById(R.id.main_wrap_frame).performClick();
            assertTrue(root.getLoadingView().isOpen());
            selectMenu(root, i);
            // Scans all fragments; assertNull fails if a second one is visible, so exactly one
            // page may show at a time.
            Fragment shown = null;
            for (Fragment f : root.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    assertNull(shown);
                    shown = f;
                }
            }
            assertEquals(expected[i], shown.getClass());
        }
    }

    @Test
    public void tabletModeSwitchedOnGivesEachPageItsOwnTitleBar() {
        // Stores 1 in settings and marks the user logged in before the screen is built; the switch
        // tapped below then sets the mode the rest of the test checks.
        SettingsManager.getInstance().setStoredValue(1);
        SystemConfig.getInstance().setLoggedIn(true);
        // Grants camera and storage before building, ahead of the scanner opened at the end.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opens straight on the settings page, where the tablet-mode switch lives.
        RootActivity root = Robolectric.buildActivity(RootActivity.class,
                new Intent(app, RootActivity.class).putExtra("switch_to_fragment", MenuType.MENU_SETTING)).setup().get();
        root.findViewById(R.id.tablet_mode_switch_imageview).performClick();
        // The switch asks for confirmation, and the positive button applies it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();

        // live view draws only its title bar's Menu, not the phone header's as well
        selectMenu(root, 1);
        // Position 1 is live view; here the phone header's menu button stays hidden.
        assertFalse(root.findViewById(R.id.main_wrap_frame).isShown());
        selectMenu(root, 5);
        // Position 5 is pictures, and the shared content_title shows its page name.
        assertEquals(root.getString(R.string.kImageManage), ((TextView) root.findViewById(R.id.content_title)).getText().toString());
        // the alarms page's link opens the per-device alarm notifications
        selectMenu(root, 4);
        // Position 4 is alarms; its link starts AlarmSettingActivity, read back from the
        // activity's shadow.
        assertTrue(root.findViewById(R.id.show_alarm_setting_list_textview).isShown());
        root.findViewById(R.id.show_alarm_setting_list_textview).performClick();
        assertEquals(AlarmSettingActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        // Visits the account page, then devices (position 3), whose title frame shows with the
        // device-manage title.
        selectMenu(root, 0);
        selectMenu(root, 3);
        assertTrue(root.findViewById(R.id.main_title_frame).isShown());
        assertEquals(root.getString(R.string.kDeviceManage), ((TextView) root.findViewById(R.id.content_title)).getText().toString());
        // the account page shown again through the menu: its "+" opens the scanner
        selectMenu(root, 0);
        // The right button of the account page's title bar starts the QR scanner.
        root.findViewById(R.id.content_right_button).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabletModeSwitchedOffAgainShowsTheMenuButtonOnThePhone() {
        // Same stored value as the previous test, but without logging in; the controller is kept
        // to deliver configuration changes.
        SettingsManager.getInstance().setStoredValue(1);
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class,
                new Intent(app, RootActivity.class).putExtra("switch_to_fragment", MenuType.MENU_SETTING)).setup();
        RootActivity root = controller.get();
        // tablet mode on, the screen turns to landscape as the app asks; then off, and it turns back
        String[] turns = {"+land", "+port"};
        for (String turn : turns) {
            root.findViewById(R.id.tablet_mode_switch_imageview).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
            RuntimeEnvironment.setQualifiers(turn);
            // setQualifiers changes the resources' configuration, and the controller passes it to
            // the activity as a rotation would.
            controller.configurationChange(app.getResources().getConfiguration());
        }

        // Back in phone mode the menu button shows, opens the menu, and stays shown after a page
        // is picked.
        assertTrue(root.findViewById(R.id.main_wrap_frame).isShown());
        root.findViewById(R.id.main_wrap_frame).performClick();
        assertTrue(root.getLoadingView().isOpen());
        selectMenu(root, 0);
        assertTrue(root.findViewById(R.id.main_wrap_frame).isShown());
    }

    @Test
    public void confirmedLogoutCleansUpAndClosesTheApp() throws Exception {
        RootActivity root = openRoot();
        // Back on the main screen asks for confirmation instead of closing, and the positive
        // button confirms log out.
        root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();

        // Polls up to 20 s: each pass drains the main looper and sleeps 50 ms, so at most about
        // 400 passes run before the check.
        long end = System.currentTimeMillis() + 20000;
        while (!root.isFinishing() && System.currentTimeMillis() < end) {
            Start.idle();
            Thread.sleep(50);
        }
        assertTrue(root.isFinishing());
    }

    @Test
    public void returningFromBackgroundAsksThePasswordAndOnlyTheRightOneUnlocks() throws Exception {
        // Setting an app password and marking the app as in background makes the next opening ask
        // for it.
        SystemConfig.getInstance().setPassword("2468");
        app.setInBackground(true);
        openRoot();
        Intent lock = Start.awaitNextActivity();
        assertEquals(VerifyPasswordActivity.class.getName(), lock.getComponent().getClassName());

        VerifyPasswordActivity verify = Robolectric.buildActivity(VerifyPasswordActivity.class, lock).setup().get();
        EditText input = (EditText) verify.findViewById(R.id.password);
        // No submit step is needed: the entered text is checked as it changes, so a wrong code
        // leaves the lock open and the app still in background.
        input.setText("1357");
        assertFalse(verify.isFinishing());
        assertTrue(app.isInBackground());
        // The right code finishes the lock screen and clears the background flag.
        input.setText("2468");
        assertTrue(verify.isFinishing());
        assertFalse(app.isInBackground());
    }

    @Test
    public void screenOnWhileOfflineTellsTheNetworkIsUnreachable() {
        openRoot();
        // After the screen is up, a null active network means no connection, then a screen-on
        // broadcast is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Start.idle();
        // Idling delivers the broadcast, and the screen reports the network as unreachable in a
        // toast.
        assertEquals(app.getString(R.string.kErrorNetworkNotReachable), ShadowToast.getTextOfLatestToast());
    }
}
