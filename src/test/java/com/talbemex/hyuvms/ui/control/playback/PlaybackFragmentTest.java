/*
 * Robolectric tests that open the main activity on its playback menu and drive playback against
 * the simulated recorders and a signed-in cloud account. Each playback() overload first calls
 * freshProcess, then adds a device through LiveViewFragmentTest.addDevice and stores one
 * PlaybackMemoryChannel for its first selected channel in PlaybackChannelManager. open() then
 * builds RootActivity and returns the fragment's static instance. Tests poll the window's PlayItem
 * state or its caption with DeviceTests.await, and press toolbar items through click(), which
 * drains the main looper. The screen field is shared with freshProcess, which also runs after
 * every test and clears the static singletons so the next test starts from an empty device list
 * and empty player queues.
 */
package com.talbemex.hyuvms.ui.control.playback;

import com.talbemex.hyuvms.device.DeviceTests;
import static com.talbemex.hyuvms.device.DeviceTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;

import com.talbemex.hyuvms.R;

import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizDeviceBusiness;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.data.playback.PlaybackChannelManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.PlaybackMemoryChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.TimeBar;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.ui.control.ezviz.EZVIZAddDeviceActivityTest;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragmentTest;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/** Playback of the recorder and the cloud through the playback menu of the main screen, on the simulated recorder of stubs/devices.txt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveViewFragmentTest.SurfaceViewWithSurface.class)
public class PlaybackFragmentTest {
    /**
     * Controller of the main activity built by open(); null means no screen is open, and
     * freshProcess tears it down before resetting the singletons.
     */
    private org.robolectric.android.controller.ActivityController<RootActivity> screen;


    /**
     * The shop recorder stored as the device form stores it, then its channel 1 picked for window 0 over
     * the given hours of 16 Dec 2026; the playback menu of the main screen opened.
     */
    PlaybackFragment playback(int fromHour, int toHour) throws Exception {
        // Defaults to the first simulated recorder and its stored password; only the hours of the
        // span vary.
        return playback("shop-nvr", 8000, "Admin12345", fromHour, toHour);
    }

    PlaybackFragment playback(String name, int port, String password, int fromHour, int toHour) throws Exception {
        // GregorianCalendar months count from 0, so 11 is the last month; both ends fall on the
        // hour in the default time zone, and the span goes on as epoch milliseconds.
        return playback(name, port, password, new GregorianCalendar(2026, 11, 16, fromHour, 0).getTimeInMillis(),
                new GregorianCalendar(2026, 11, 16, toHour, 0).getTimeInMillis());
    }

    PlaybackFragment playback(String name, int port, String password, long from, long to) throws Exception {
        // Called first so a device or queue left by an earlier call in the same test is not found
        // again when the recorder is added.
        freshProcess();
        DeviceSession nvr = LiveViewFragmentTest.addDevice(name, port, password);
        // Requires addDevice to leave at least one selected channel; with none, get(0) throws
        // IndexOutOfBoundsException.
        LocalChannel channel = nvr.getSelectedChannels().get(0);
        ArrayList<PlaybackMemoryChannel> picked = new ArrayList<>();
        // The span's start and end are the last two arguments; the channel number and type are
        // copied from the device's first selected channel.
        picked.add(new PlaybackMemoryChannel(0, nvr.getDeviceId(), nvr.getSerial(), channel.getChannelNo(), channel.getType(), 0, from, to));
        // Must come before open(), because the fragment reads the picked channels when the
        // activity is built.
        PlaybackChannelManager.getInstance().setChannels(picked);
        return open();
    }

    /** The playback menu of the main screen opened on the picked channels. */
    PlaybackFragment open() {
        DeviceTests.bindUpgradeService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class);
        // Asks RootActivity to show the playback menu instead of its default screen.
        intent.putExtra("switch_to_fragment", MenuType.MENU_PLAYBACK);
        // setup() takes the activity through create, start and resume, so the fragment exists and
        // has started its windows on return.
        screen = Robolectric.buildActivity(RootActivity.class, intent).setup();
        // Read from the class's static field, not from the activity's fragment manager.
        return PlaybackFragment.instance;
    }

    /**
     * As in a fresh process, the device list and the player queues start empty (this test's run leaves none behind);
     * the screen closes first, which stops its windows.
     */
    @After
    public void freshProcess() throws Exception {
        // Lets freshProcess run twice in one test, once at the start of playback() and again as
        // @After, without failing on a missing screen.
        if (screen != null) {
            // The lifecycle is walked in order so the fragment stops its windows before the player
            // queues below are dropped.
            screen.pause().stop().destroy();
            screen = null;
        }
        // Both static PreviewManager instances are set to null by reflection, because the class
        // offers no reset.
        for (String field : new String[]{"instance", "secondaryInstance"}) {
            java.lang.reflect.Field f = PreviewManager.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The same is done for DeviceManager's single instance, which drops every device added by
        // the test.
        java.lang.reflect.Field devices = DeviceManager.class.getDeclaredField("instance");
        devices.setAccessible(true);
        devices.set(null, null);
        // Empties the picked channels so the next open() finds none unless a test stores new ones.
        PlaybackChannelManager.getInstance().clearAll();
    }

    /**
     * The text of the window's info caption; tests match it with contains, or trim it before
     * comparing it whole.
     */
    static String status(PlayItem window) {
        return window.getContainer().getWindowInfoText().getText().toString();
    }

    /** The toolbar's Quality, then its Custom caption: the custom quality screen it starts. */
    static org.robolectric.android.controller.ActivityController<com.talbemex.hyuvms.ui.control.playback.quality.PlaybackCustomQualityActivity>
            openCustomQuality(PlaybackFragment fragment) {
        // Robolectric does not launch activities started for a result, so the intent the Custom
        // caption sent is taken from the shadow and its screen is built by hand; if no activity
        // was started, the next line fails with a NullPointerException.
        click(fragment, Toolbar.ToolbarItemType.QUALITY);
        fragment.getView().findViewById(R.id.quality_custom).performClick();
        Intent open = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(com.talbemex.hyuvms.ui.control.playback.quality.PlaybackCustomQualityActivity.class, open).setup();
    }

    static void click(PlaybackFragment fragment, Toolbar.ToolbarItemType item) {
        // The toolbar item is found by type in the fragment's window toolbar and clicked directly.
        fragment.getWindowToolbar().getToolbar().getItem(item).performClick();
        // Runs the tasks the click posted to the main thread, so tests can assert state right
        // after click() returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePickedChannelPlaysBackItsRecordsInTheSpan() throws Exception {
        // A span from 7:00 to 13:00 holds both of the simulated recorder's records, which several
        // tests below rely on.
        final PlaybackFragment fragment = playback(7, 13);
        final PlayItem window = fragment.getCurrentChannel();
        // The playback title is compared with the string resource, which also checks that the
        // playback menu was opened.
        assertEquals(fragment.getString(R.string.kPlayback), ((android.widget.TextView) fragment.getView().findViewById(R.id.playback_title)).getText().toString());

        await(() -> window.getState() == PlayItem.PlayState.PLAYING);
        // Both records in the span are expected to be found and kept on the channel.
        assertEquals(2, window.getChannelInfo().getRecords().size());
        // The caption holds only the device name and the channel name, joined by a hyphen.
        assertEquals("shop-nvr-Entrance", status(window).trim());
    }

    @Test
    public void aSpanWithoutRecordsShowsNoRecordingFound() throws Exception {
        // 14:00 to 16:00 lies after the last record, so the search finds nothing and the window
        // ends in PLAY_FAIL.
        final PlayItem window = playback(14, 16).getCurrentChannel();

        await(() -> window.getState() == PlayItem.PlayState.PLAY_FAIL);
        assertTrue(status(window), status(window).contains("No recording found."));
    }

    @Test
    public void anEncryptedRecorderWithoutItsVerifyCodeShowsTheEncryptionTip() throws Exception {
        // The second simulated recorder, on port 8002, has encrypted streams; no verify code is
        // stored for it, so playback fails with the encryption tip.
        final PlayItem window = playback("store-nvr", 8002, "Store2468ab", 9, 12).getCurrentChannel();

        await(() -> window.getState() == PlayItem.PlayState.PLAY_FAIL);
        assertTrue(status(window), status(window).contains(RuntimeEnvironment.getApplication().getString(R.string.kStreamEncrptTip)));
    }

    @Test
    public void theEndOfTheLastRecordShowsPlaybackFinished() throws Exception {
        // The last record ends at 12:45:00 (the seek test below puts ten seconds before its end at
        // 12:44:50), so a span starting at 12:44:58 leaves about 2 s to play before the finished
        // caption.
        final PlayItem window = playback("shop-nvr", 8000, "Admin12345", new GregorianCalendar(2026, 11, 16, 12, 44, 58).getTimeInMillis(),
                new GregorianCalendar(2026, 11, 16, 13, 0).getTimeInMillis()).getCurrentChannel();

        await(() -> status(window).contains(RuntimeEnvironment.getApplication().getString(R.string.kPlaybackFinished)));
    }

    @Test
    public void pauseAndResumeFromTheToolbar() throws Exception {
        final PlaybackFragment fragment = playback(7, 13);
        final PlayItem window = fragment.getCurrentChannel();
        await(() -> window.getState() == PlayItem.PlayState.PLAYING);

        // The same item toggles: this first click pauses, and the state is checked at once because
        // click() has already drained the looper.
        click(fragment, Toolbar.ToolbarItemType.PLAY_PAUSE);
        assertEquals(PlayItem.PlayState.PAUSE, window.getState());
        assertTrue(status(window), status(window).contains("Paused"));

        // The second click resumes the same window rather than starting a new search.
        click(fragment, Toolbar.ToolbarItemType.PLAY_PAUSE);
        assertEquals(PlayItem.PlayState.PLAYING, window.getState());
    }

    @Test
    public void aPickAfterTheLastRecordSeeksTenSecondsBeforeItsEnd() throws Exception {
        final PlaybackFragment fragment = playback(7, 13);
        final PlayItem window = fragment.getCurrentChannel();
        await(() -> window.getState() == PlayItem.PlayState.PLAYING);
        TimeBar timeBar = (TimeBar) fragment.getView().findViewById(R.id.playback_timebar);
        // 12:59 lies after the last record's end at 12:45:00, inside the picked span.
        timeBar.setCurrentTime(new GregorianCalendar(2026, 11, 16, 12, 59).getTime());

        // A down and an up at the same point with no move between them count as a tap, which picks
        // the bar's current time.
        timeBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        timeBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 5, 0));

        // 12:45:00 minus 10 s gives 12:44:50, where playback is expected to resume.
        final long tenSecondsBeforeTheEnd = new GregorianCalendar(2026, 11, 16, 12, 44, 50).getTimeInMillis();
        // The value getTotalBytes returns is compared as the play time in milliseconds; the 3000
        // ms margin lets playback move on up to about 3 s past the seek point before the check
        // runs.
        await(() -> window.getState() == PlayItem.PlayState.PLAYING
                && Math.abs(window.getChannelInfo().getTotalBytes() - tenSecondsBeforeTheEnd) < 3000);
    }

    @Test
    public void theSpeedPanelPlaysTwiceAsFast() throws Exception {
        final PlaybackFragment fragment = playback(7, 13);
        final PlayItem window = fragment.getCurrentChannel();
        await(() -> window.getState() == PlayItem.PlayState.PLAYING);
        // Baseline at 1X, measured before the speed is changed.
        long atOnce = advance(window);

        click(fragment, Toolbar.ToolbarItemType.PLAY_SPEED);
        // The Double choice in the speed panel that PLAY_SPEED opened.
        fragment.getView().findViewById(R.id.playback_speed_double).performClick();

        assertEquals(PlayItem.PlaybackSpeed.DOUBLE, window.getSpeed());
        assertTrue(status(window), status(window).contains("(2X)"));
        long atTwice = advance(window);
        // At least 1.5 times, not exactly 2, because the time is kept to the second and the sleep
        // is not exact: 5000 ms at 1X needs at least 7500 ms at 2X.
        assertTrue(atOnce + " ms at 1X, " + atTwice + " ms at 2X", atOnce > 0 && atTwice >= 1.5 * atOnce);
    }

    /** How far the window's play time (kept to the second) advances in 5 s from its next change. */
    static long advance(PlayItem window) throws Exception {
        // The value is kept to the second, so waiting for its next change starts the 5 s
        // measurement right at a step instead of part-way through one.
        final long shown = window.getChannelInfo().getTotalBytes();
        await(() -> window.getChannelInfo().getTotalBytes() != shown);
        long from = window.getChannelInfo().getTotalBytes();
        Thread.sleep(5000);
        // At 1X this is about 5000 ms; at 2X about 10000 ms.
        return window.getChannelInfo().getTotalBytes() - from;
    }

    @Test
    public void aSnapshotOfThePlayingWindowIsWrittenAsAPicture() throws Exception {
        final PlaybackFragment fragment = playback(7, 13);
        final PlayItem window = fragment.getCurrentChannel();
        await(() -> window.getState() == PlayItem.PlayState.PLAYING);
        // Storage is prepared after playback starts and before the capture, since the capture
        // writes the picture there.
        storage();

        click(fragment, Toolbar.ToolbarItemType.CAPTURE_PIC);

        // Counts non-empty .jpg files anywhere under external storage, because the picture's
        // subfolder is not fixed here.
        await(() -> files(Environment.getExternalStorageDirectory(), ".jpg") > 0);
    }

    /** Storage granted, mounted and with free space. */
    static void storage() {
        // Both storage permissions are granted on the application's shadow, so permission checks
        // pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source gets an empty MediaInfo, so a MediaPlayer set up during the capture
        // has media info for its source and can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(shutterSound -> new ShadowMediaPlayer.MediaInfo());
        // Registers 100000 total, free and available blocks for the storage directory, so
        // free-space checks pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    private static int files(File dir, String ending) {
        int n = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is missing or not a directory, which is counted
        // as empty.
        for (File f : files == null ? new File[0] : files) {
            // Subfolders are searched recursively; a file counts only if its name has the ending
            // and its length is above 0.
            n += f.isDirectory() ? files(f, ending) : (f.getName().endsWith(ending) && f.length() > 0 ? 1 : 0);
        }
        return n;
    }

    @Test
    public void recordingWhilePlayingWritesAVideo() throws Exception {
        final PlaybackFragment fragment = playback(7, 13);
        final PlayItem window = fragment.getCurrentChannel();
        await(() -> window.getState() == PlayItem.PlayState.PLAYING);
        storage();
        // With storage unmounted, the first press must be refused with the storage toast and must
        // not start recording.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(fragment, Toolbar.ToolbarItemType.RECORD);
        assertEquals(fragment.getString(R.string.kExternalStoragyDisable), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!window.getChannelInfo().isRecording());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // After mounting again, the same item starts recording on the playing window.
        click(fragment, Toolbar.ToolbarItemType.RECORD);
        assertTrue(window.getChannelInfo().isRecording());
        // the recorded stream starts the video file (under load this can take longer than a fixed wait)
        await(() -> files(Environment.getExternalStorageDirectory(), ".mp4") > 0);
        // A third press stops the recording.
        click(fragment, Toolbar.ToolbarItemType.RECORD);

        assertTrue(!window.getChannelInfo().isRecording());
    }

    @Test
    public void stopAllEmptiesTheWindows() throws Exception {
        final PlaybackFragment fragment = playback(7, 13);
        final PlayItem window = fragment.getCurrentChannel();
        await(() -> window.getState() == PlayItem.PlayState.PLAYING);

        // STOP_ALL idles the window and also clears the picked channels, so the channels would not
        // be replayed when the menu is opened again.
        click(fragment, Toolbar.ToolbarItemType.STOP_ALL);

        assertEquals(PlayItem.PlayState.IDLE, window.getState());
        assertTrue(PlaybackChannelManager.getInstance().getChannels().isEmpty());
    }

    /** Whether the player stand-in decodes a picture of that width (the stream header as the recorder sent it). */
    static boolean decodesWidth(int width) {
        // The two holders are reused across every port; each getPictureSize call overwrites them.
        org.MediaPlayer.PlayM4.Player.MPInteger w = new org.MediaPlayer.PlayM4.Player.MPInteger(), h = new org.MediaPlayer.PlayM4.Player.MPInteger();
        // Ports 0 to 31 are checked, and the first one whose picture matches the width ends the
        // search.
        for (int port = 0; port < 32; port++) {
            if (org.MediaPlayer.PlayM4.Player.getInstance().getPictureSize(port, w, h) && w.value == width) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCustomQualityRestartsPlaybackTranscoded() throws Exception {
        final PlaybackFragment fragment = playback(7, 13);
        final PlayItem window = fragment.getCurrentChannel();
        await(() -> window.getState() == PlayItem.PlayState.PLAYING);
        org.robolectric.android.controller.ActivityController<com.talbemex.hyuvms.ui.control.playback.quality.PlaybackCustomQualityActivity> screen =
                openCustomQuality(fragment);
        android.widget.ExpandableListView list = screen.get().findViewById(R.id.quality_custom_expandablelistview);
        // Group 0 lists the recorder's transcode resolutions, six on the simulated recorder.
        assertEquals(6, list.getExpandableListAdapter().getChildrenCount(0)); // the recorder's transcode resolutions

        list.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header, so position 1 is its first
        // child.
        list.performItemClick(null, 1, 0); // its first child: 176*144
        screen.get().findViewById(R.id.custom_quality_confirm_btn).performClick();
        // The confirm button finishes the quality screen, and the result intent carries the picked
        // quality back to the fragment.
        Intent picked = shadowOf(screen.get()).getResultIntent();

        // without a network the quality is not changed, and the window plays on
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) fragment.getActivity().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // 999 is passed as the request code, and the result is delivered straight to the fragment.
        fragment.onActivityResult(999, android.app.Activity.RESULT_OK, picked);
        shadowOf(network).setActiveNetworkInfo(connected);
        assertTrue(status(window), status(window).contains(fragment.getString(R.string.kModifyQualityFail)));
        assertEquals(PlayItem.PlayState.PLAYING, window.getState());

        // With the network back, the same result restarts playback, and the wait ends once some
        // player port decodes pictures 176 wide.
        fragment.onActivityResult(999, android.app.Activity.RESULT_OK, picked);
        await(() -> window.getState() == PlayItem.PlayState.PLAYING && decodesWidth(176));
    }

    @Test
    public void theCustomQualityOpensOnAStreamTheRecorderDoesNotOffer() throws Exception {
        final PlaybackFragment fragment = playback(7, 13);
        final PlayItem window = fragment.getCurrentChannel();
        await(() -> window.getState() == PlayItem.PlayState.PLAYING);
        ((LocalChannel) window.getChannelInfo()).setCurrentStream(new hik.pm.player.session.model.PlaybackMode(0, 25, 2048 * 1024));
        org.robolectric.android.controller.ActivityController<com.talbemex.hyuvms.ui.control.playback.quality.PlaybackCustomQualityActivity> screen =
                openCustomQuality(fragment);
        android.widget.ExpandableListView list = screen.get().findViewById(R.id.quality_custom_expandablelistview);
        // The list still shows all six resolutions even though none of them matches the current
        // stream.
        assertEquals(6, list.getExpandableListAdapter().getChildrenCount(0));
    }

    /** In tablet mode, the toolbar's Quality opens a popup on a background, the playing quality drawn apart. */
    @Test
    public void inTabletModeTheQualityPopupMarksThePlayingQuality() throws Exception {
        // The mode returned here is restored in finally, so later tests do not run in this mode.
        int mode = com.talbemex.hyuvms.Start.screenMode(0);
        try {
            final PlaybackFragment fragment = playback(7, 13);
            final PlayItem window = fragment.getCurrentChannel();
            await(() -> window.getState() == PlayItem.PlayState.PLAYING);
            click(fragment, Toolbar.ToolbarItemType.QUALITY);

            android.widget.TextView clear = fragment.getActivity().findViewById(R.id.quality_clear_textview);
            android.widget.TextView custom = fragment.getActivity().findViewById(R.id.quality_custom_textview);
            assertTrue(clear.isShown() && custom.isShown());
            // A background on the captions' parent is what shows the quality choices as a popup.
            assertTrue(((android.view.View) clear.getParent()).getBackground() != null);
            // The two captions differ in text colour, which is how the playing quality is drawn
            // apart.
            assertTrue(clear.getCurrentTextColor() != custom.getCurrentTextColor());
        } finally {
            com.talbemex.hyuvms.Start.screenMode(mode);
        }
    }

    @Test
    public void aDoubleTapShowsThePlayingWindowAloneAndAnotherTheFourAgain() throws Exception {
        final PlaybackFragment fragment = playback(7, 13);
        final PlayItem window = fragment.getCurrentChannel();
        await(() -> window.getState() == PlayItem.PlayState.PLAYING);
        com.talbemex.hyuvms.ui.component.WindowGroup group = fragment.getChannelController().getWindowGroup();

        // The first double tap sets the group's window mode to 1 and keeps the window playing; the
        // second sets it to 2.
        doubleTap(group);
        assertEquals(1, group.getWindowMode());
        assertEquals(PlayItem.PlayState.PLAYING, window.getState());
        doubleTap(group);
        assertEquals(2, group.getWindowMode());
    }

    private static void doubleTap(android.view.View view) {
        // Event times come from uptimeMillis, so the two taps are 100 ms apart and each press
        // lasts 10 ms, close enough to count as one double tap.
        long t = android.os.SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 5, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // Runs anything the gesture posted before the window mode is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRecorderWithoutTranscodeAbilityOffersNoCustomQuality() throws Exception {
        // The simulated recorder on port 8000 behind shop-nvr is changed before playback() adds
        // it, and is restored in finally because the simulated devices are shared by later tests.
        sim.SimDevices.Device recorder = sim.SimDevices.find("127.0.0.1", 8000);
        recorder.playbackTranscode = false;
        try {
            final PlaybackFragment fragment = playback(7, 13);
            final PlayItem window = fragment.getCurrentChannel();
            await(() -> window.getState() == PlayItem.PlayState.PLAYING);
            click(fragment, Toolbar.ToolbarItemType.QUALITY);
            fragment.getView().findViewById(R.id.quality_custom).performClick();

            // Without the ability, the Custom caption shows a note on the window instead of
            // opening the quality screen.
            assertTrue(status(window), status(window).contains("Not supported."));
            // Nothing was started, which confirms the quality screen did not open.
            assertEquals(null, shadowOf(fragment.getActivity()).getNextStartedActivity());
        } finally {
            recorder.playbackTranscode = true;
        }
    }

    @Test
    public void soundTurnsOffAndOnAndEnlargeZooms() throws Exception {
        final PlaybackFragment fragment = playback(7, 13);
        final PlayItem window = fragment.getCurrentChannel();
        await(() -> window.getState() == PlayItem.PlayState.PLAYING);
        Toolbar toolbar = fragment.getWindowToolbar().getToolbar();

        // Sound starts on, so the first press turns it off and clears the toolbar selection; the
        // second press turns it on again.
        click(fragment, Toolbar.ToolbarItemType.SOUND);
        assertTrue(!window.getChannelInfo().isEnabled() && !toolbar.isItemSelected(Toolbar.ToolbarItemType.SOUND));
        click(fragment, Toolbar.ToolbarItemType.SOUND);
        assertTrue(window.getChannelInfo().isEnabled() && toolbar.isItemSelected(Toolbar.ToolbarItemType.SOUND));
        // applySound on the secondary PreviewManager is checked for the window's surface after
        // sound comes back.
        assertTrue(PreviewManager.getSecondaryInstance().applySound(window.getContainer().getSurfaceView()));
        // a turn of the phone keeps the sound on
        fragment.onConfigurationChanged(fragment.getResources().getConfiguration());
        assertTrue(PreviewManager.getSecondaryInstance().applySound(window.getContainer().getSurfaceView()));

        // ENLARGE toggles its own selected state on each press.
        click(fragment, Toolbar.ToolbarItemType.ENLARGE);
        assertTrue(toolbar.isItemSelected(Toolbar.ToolbarItemType.ENLARGE));
        click(fragment, Toolbar.ToolbarItemType.ENLARGE);
        assertTrue(!toolbar.isItemSelected(Toolbar.ToolbarItemType.ENLARGE));
    }

    /** Playback on the cloud: the account's camera, its verify code stored as the prompt stores it. */
    @Test
    public void aCloudCameraPlaysBackItsRecords() throws Exception {
        // Called directly because this test does not go through playback(), which would otherwise
        // reset the state.
        freshProcess();
        // Signs in, then enables the account and device probing, so the account's cameras are
        // known before one is looked up by name.
        EZVIZAddDeviceActivityTest.signIn();
        EzvizAccountBusiness.getInstance().setEnabled(true);
        EzvizDeviceBusiness.getInstance().setProbing(true);
        Device door = TaskManager.getInstance().findByName("200000002");
        // The verify code is stored as the camera's password before the channel is picked.
        door.setPassword("QWERTY");
        DeviceChannel channel = door.getChannels().get(0);
        ArrayList<PlaybackMemoryChannel> picked = new ArrayList<>();
        picked.add(new PlaybackMemoryChannel(1, door.getDeviceId(), door.getSerial(), channel.getChannelNo(), channel.getType(), 0,
                new GregorianCalendar(2026, 11, 16, 7, 0).getTimeInMillis(),
                new GregorianCalendar(2026, 11, 16, 10, 0).getTimeInMillis()));
        PlaybackChannelManager.getInstance().setChannels(picked);
        try {
            final PlaybackFragment fragment = open();
            final PlayItem window = fragment.getCurrentChannel();
            await(() -> window.getState() == PlayItem.PlayState.PLAYING);
            // One cloud record is expected between 7:00 and 10:00.
            assertEquals(1, window.getChannelInfo().getRecords().size());
            assertEquals("Front door-Front door", status(window).trim());

            // The speed item does nothing for a cloud channel, so the speed menu stays hidden.
            click(fragment, Toolbar.ToolbarItemType.PLAY_SPEED); // no speeds for a cloud channel
            assertTrue(!fragment.isSpeedMenuShown());
        } finally {
            // Disabled in finally so later tests do not start with the cloud account enabled.
            EzvizAccountBusiness.getInstance().setEnabled(false);
        }
    }
}
