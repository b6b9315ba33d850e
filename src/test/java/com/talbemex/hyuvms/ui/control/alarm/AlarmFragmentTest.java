/*
 * Robolectric tests for the alarm list inside the main screen. Each test puts local alarms built
 * by localAlarm into the shared CloudMessageManagerImpl store, which setUp empties first. It then
 * opens RootActivity straight on the alarm menu through openAlarms and drives the list with taps,
 * long presses, link icons and dialog buttons. The checks cover the adapter count, the unread
 * count, the store's observers and the pages a link switches to. tearDown closes whatever activity
 * is held in screen and deletes devices, so a test that builds its own main screen must store the
 * controller there. List reloads and playback finish asynchronously, so most checks wait through
 * DeviceTests.await.
 */
package com.talbemex.hyuvms.ui.control.alarm;

import com.talbemex.hyuvms.device.DeviceTests;
import static com.talbemex.hyuvms.device.DeviceTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.GregorianCalendar;
import java.util.List;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.Start;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.init.GlobalSdkInit;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.videogo.openapi.CloudData;

import hik.pm.service.ezviz.sdk.SdkTypes;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.AlarmMessage;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.manager.impl.CloudMessageManagerImpl;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.ui.control.loading.LoadingActivity;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryRegistry;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragment;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragmentTest;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.talbemex.hyuvms.ui.control.playback.PlaybackFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;

import com.talbemex.hyuvms.ui.control.main.RootActivityTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** The alarm list: local alarms listed, marked read, deleted one by one and cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class, shadows = LiveViewFragmentTest.SurfaceViewWithSurface.class)
public class AlarmFragmentTest {


    /**
     * Builds an alarm of the local-device type whose app time and device time are both the given
     * value. The device name, channel number, channel name and message type are fixed. Later
     * checks rely on these names: a live window caption starting with "shop-nvr" and a playback
     * caption of "shop-nvr-Entrance".
     */
    static AlarmMessage localAlarm(String serial, long time) {
        AlarmMessage alarm = new AlarmMessage();
        alarm.setDeviceType(AlarmMessage.DeviceType.LOCALDEVICE);
        alarm.setDeviceSerial(serial);
        alarm.setDeviceName("shop-nvr");
        alarm.setChannelNo(1);
        alarm.setChannelName("Entrance");
        alarm.setMessageType("Motion detection alarm");
        alarm.setAppTime(time);
        alarm.setDeviceTime(time);
        return alarm;
    }

    /**
     * Controller of the main screen that is open, held so tearDown can close it. It is null when
     * no screen is left to close.
     */
    private ActivityController<RootActivity> screen;

    /**
     * Binds the upgrade service before the activity is built. The "switch_to_fragment" extra set
     * to MENU_ALARM makes RootActivity open on the alarm list, and setup() takes it through
     * create, start and resume.
     */
    RootActivity openAlarms() {
        DeviceTests.bindUpgradeService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class);
        intent.putExtra("switch_to_fragment", MenuType.MENU_ALARM);
        screen = Robolectric.buildActivity(RootActivity.class, intent).setup();
        return screen.get();
    }

    @Before
    public void setUp() {
        // The message manager is a singleton that lives across tests, so alarms added by an
        // earlier test are dropped before each one.
        CloudMessageManagerImpl.getInstance().clearMessages();
    }

    /** Closing the main screen stops its windows, so no stream plays on into the next test. */
    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            // A test that closed the screen itself sets screen to null, so it is not closed twice.
            LiveViewFragmentTest.close(screen);
        }
        // Removes devices a test added, such as the recorder from
        // LiveViewFragmentTest.addRecorder.
        DeviceTests.deleteDevices();
    }

    @Test
    public void localAlarmsAreListedMarkedReadDeletedAndCleared() throws Exception {
        CloudMessageManagerImpl.getInstance().addMessage(localAlarm("S1", 1000L));
        CloudMessageManagerImpl.getInstance().addMessage(localAlarm("S2", 2000L));
        final RootActivity root = openAlarms();
        final ListView list = (ListView) root.findViewById(R.id.alarm_list);
        // Both seeded alarms are listed, and both start unread.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, ((CloudMessageManagerImpl) CloudMessageManagerImpl.getInstance()).countUnreadLocalMessages());

        // a tap on an unread alarm marks it read
        list.performItemClick(null, 0, 0);
        // The count drops from 2 to 1, so only row 0 changed state.
        assertEquals(1, ((CloudMessageManagerImpl) CloudMessageManagerImpl.getInstance()).countUnreadLocalMessages());

        // a long press, confirmed, deletes it
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The long press only opens a confirm dialog, and the row is removed only on its positive
        // button. The list reloads afterwards, hence the await.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        await(() -> list.getAdapter().getCount() == 1);

        // the empty icon, confirmed, clears the list
        root.findViewById(R.id.alarm_empty_imageview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        // Once the list is empty, the no-info layout is shown.
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_info_layout).getVisibility());
    }

    @Test
    public void theClearAllIconShowsWhileAlarmsAreListed() throws Exception {
        CloudMessageManagerImpl.getInstance().addMessage(localAlarm("S1", 1000L));
        // Reads the size of the manager's private "observers" list by reflection before the screen
        // opens. This gives the baseline for the check after closing.
        int observers = ((List<?>) ReflectionHelpers.getField(CloudMessageManagerImpl.getInstance(), "observers")).size();
        RootActivity root = openAlarms();
        assertTrue(root.findViewById(R.id.alarm_empty_imageview).isShown());
        // the closed list no longer hears the reloads
        LiveViewFragmentTest.close(screen);
        screen = null;
        // The observer count must return to the baseline, so the list removed every observer it
        // added. A leaked observer would leave the count one higher.
        assertEquals(observers, ((List<?>) ReflectionHelpers.getField(CloudMessageManagerImpl.getInstance(), "observers")).size());
    }

    @Test
    public void theLongPressedAlarmIsDeletedThoughANewerOneArrivesBeforeTheConfirm() throws Exception {
        CloudMessageManagerImpl.getInstance().addMessage(localAlarm("S1", 1000L));
        RootActivity root = openAlarms();
        final ListView list = (ListView) root.findViewById(R.id.alarm_list);
        // Row 0 is S1 when it is pressed, and the confirm dialog stays open.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // A newer alarm arrives while the dialog is open and the list reloads to two rows. The row
        // positions may now differ from those at the press.
        CloudMessageManagerImpl.getInstance().addMessage(localAlarm("S2", 2000L));
        await(() -> list.getAdapter().getCount() == 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        // Only S2 remains, so the deleted alarm is S1, the one held when the press happened, not
        // whatever row sits at position 0 after the reload.
        assertEquals("S2", ((AlarmMessage) list.getAdapter().getItem(0)).getDeviceSerial());
    }

    /** The link icon drawn on a row, then one of the linkage dialog's choices. */
    private static void link(ListView list, int row, int choice) {
        // getChildAt counts from the first row drawn, so the row must be laid out on screen. Its
        // link icon must be visible before it is clicked.
        View icon = list.getChildAt(row).findViewById(R.id.alarm_link_imageview);
        assertTrue(icon.isShown());
        icon.performClick();
        // The choice is looked up by id in the dialog the icon opened. Idling the main looper then
        // runs the work the choice posted, such as switching pages, before the caller checks
        // anything.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the same window once await sees it in the PLAYING state, so the caller can read its
     * caption straight away.
     */
    private static PlayItem playingWindow(PlayItem window) throws Exception {
        await(() -> window.getState() == PlayItem.PlayState.PLAYING);
        return window;
    }

    @Test
    public void alarmLinksPlayItsChannelInTheLiveViewAndPlaybackPagesAlreadyOpen() throws Exception {
        DeviceSession nvr = LiveViewFragmentTest.addRecorder();
        // The alarm carries the recorder's serial and, on the next line, its device id, so both
        // links can resolve the device. The fixed time is the moment the playback link refers to.
        AlarmMessage alarm = localAlarm(nvr.getSerial(), new GregorianCalendar(2026, 11, 16, 8, 30).getTimeInMillis());
        alarm.setDeviceId(nvr.getDeviceId());
        CloudMessageManagerImpl.getInstance().addMessage(alarm);
        // live view and Playback are opened before Alarms
        RootActivity root = openAlarms();
        // Selecting menus 1 and 2 opens live view and playback before returning to alarms with 4.
        // The links must therefore switch to pages that already exist.
        RootActivityTest.selectMenu(root, 1);
        RootActivityTest.selectMenu(root, 2);
        RootActivityTest.selectMenu(root, 4);
        ListView list = (ListView) root.findViewById(R.id.alarm_list);

        link(list, 0, R.id.alarm_linkage_liveview_textview);
        // Following a link marks the alarm read.
        assertTrue(alarm.isRead());
        // The live view page is found by its "MENU_LIVE_VIEW" tag and must be the page shown after
        // the link.
        LiveViewFragment live = (LiveViewFragment) root.getSupportFragmentManager().findFragmentByTag("MENU_LIVE_VIEW");
        assertTrue(live.isVisible());
        PlayItem window = playingWindow(live.getPlayWindows().getWindows().get(0));
        assertTrue(window.getContainer().getWindowInfoText().getText().toString().startsWith("shop-nvr"));

        // Returns to the alarm page, because the first link switched away from it.
        RootActivityTest.selectMenu(root, 4);
        link(list, 0, R.id.alarm_linkage_playback_textview);
        assertTrue(PlaybackFragment.instance.isVisible());
        PlayItem played = playingWindow(PlaybackFragment.instance.getCurrentChannel());
        // The playback caption joins the device and channel names with a dash: "shop-nvr" plus "-"
        // plus "Entrance". trim removes padding around the caption.
        assertEquals("shop-nvr-Entrance", played.getContainer().getWindowInfoText().getText().toString().trim());
    }

    @Test
    public void alarmOfARemovedDeviceSaysSo() {
        AlarmMessage alarm = localAlarm("GONE", 1000L);
        // Device id 9999 matches no device, since this test adds none and tearDown deleted the
        // rest.
        alarm.setDeviceId(9999);
        CloudMessageManagerImpl.getInstance().addMessage(alarm);
        RootActivity root = openAlarms();

        link((ListView) root.findViewById(R.id.alarm_list), 0, R.id.alarm_linkage_playback_textview);
        // The playback link reports the missing device with a toast instead of switching pages.
        assertEquals(root.getString(R.string.kDeviceNotExist), ShadowToast.getTextOfLatestToast());
        assertTrue(alarm.isRead()); // marked read locally when its links opened
    }

    @Test
    public void cloudAlarmsOfTheSignedInAccountAreLoadedMarkedReadAndLinkedRightAfterTheStart() throws Exception {
        // signed in, in the cloud region chosen at first start, the app starts from its launcher
        EzvizAccountBusiness.getInstance().bindDevice(SdkTypes.SdkType.OPEN_SDK_TYPE);
        // Picks the first country of the first registry group as the region, with sub-code 1 on
        // the next line, as a first start would.
        CloudAddressManager.getInstance().setVolume(CountryRegistry.getInstance().getGroups().get(0).getCountries().get(0).getCode());
        CloudAddressManager.getInstance().seekTo(1);
        new GlobalSdkInit().initGlobalSdk();
        CloudData.get().signIn("demo@example.com", "demo1234");
        EzvizAccountBusiness.getInstance().setEnabled(true);
        // Clears tasks left by earlier tests before the start runs.
        TaskManager.getInstance().clearAll();
        CustomApplication app = CustomApplication.getInstance();
        // The start runs as a repeat launch of the same version, not a first launch or an upgrade.
        app.getSessionInfo().setFirstLaunch(false);
        app.getSessionInfo().setVersionChanged(false);
        // Grants both permissions up front, so the loading screen does not stop to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceTests.bindUpgradeService();
        long begin = System.currentTimeMillis();
        Robolectric.buildActivity(LoadingActivity.class, new Intent(app, LoadingActivity.class)).setup();
        // Robolectric records the intent LoadingActivity starts but does not launch it. The main
        // screen is built from that recorded intent below.
        Intent main = Start.awaitNextActivity();
        // the start waits for the account's device list to be read, not the whole 10 s
        assertTrue(System.currentTimeMillis() - begin < 6000);
        // Kept in screen so tearDown closes it.
        screen = Robolectric.buildActivity(RootActivity.class, main).setup();
        RootActivity root = screen.get();
        RootActivityTest.selectMenu(root, 4);
        final ListView list = (ListView) root.findViewById(R.id.alarm_list);
        // Two alarms are listed once the account's alarms have loaded asynchronously.
        await(() -> list.getAdapter().getCount() == 2);

        // Row 1 holds the cloud account's alarm, still unread before the tap.
        final AlarmMessage unread = (AlarmMessage) list.getAdapter().getItem(1);
        assertEquals(AlarmMessage.DeviceType.EZVIZDEVICE, unread.getDeviceType());
        list.performItemClick(null, 1, 1);
        // Marking a cloud alarm read finishes after the click returns, so the test waits for it.
        await(() -> unread.isRead());

        // the alarm's link finds its device by the alarm's source name; its channel plays in live view
        // after the device's verify code
        link(list, 1, R.id.alarm_linkage_liveview_textview);
        // The verify-code dialog opens asynchronously. The test waits for its field, enters the
        // code, then confirms.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sp7_device_verifycode_et) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sp7_device_verifycode_et)).setText("QWERTY");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        LiveViewFragment live = (LiveViewFragment) root.getSupportFragmentManager().findFragmentByTag("MENU_LIVE_VIEW");
        PlayItem window = playingWindow(live.getPlayWindows().getWindows().get(0));
        // The caption starts with the name of the device the link resolved from the alarm's source
        // name.
        assertTrue(window.getContainer().getWindowInfoText().getText().toString().startsWith("Front door"));
    }
}
