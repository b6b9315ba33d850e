package com.talbemex.hyuvms.ui.control.liveview;

import com.talbemex.hyuvms.device.DeviceTests;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.Start;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizDeviceBusiness;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;
import com.talbemex.hyuvms.ui.control.ezviz.EZVIZAddDeviceActivityTest;
import com.talbemex.hyuvms.ui.control.ezviz.EZVIZDeviceInfoActivity;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.business.voicetalk.VoiceTalkManager;
import com.talbemex.hyuvms.ui.control.liveview.voicetalk.VoiceTalkActivity;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.MemoryChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.CustomSurfaceView;
import com.talbemex.hyuvms.ui.control.images.LocalPlayActivity;
import com.talbemex.hyuvms.ui.control.images.LocalPlayActivityTest;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.WindowGroup;
import com.talbemex.hyuvms.ui.control.liveview.alarmOutput.AlarmOutputActivity;
import com.talbemex.hyuvms.ui.control.liveview.quality.CustomQualityActivity;
import com.talbemex.hyuvms.ui.control.liveview.quality.QualitySettings;
import com.talbemex.hyuvms.ui.control.liveview.quality.QualityView;
import com.talbemex.hyuvms.util.AppPaths;
import com.talbemex.hyuvms.ui.control.main.RootActivity;
import com.talbemex.hyuvms.ui.control.main.RootActivityTest;
import com.talbemex.hyuvms.ui.control.play.MutiChannelActivity;
import com.talbemex.hyuvms.ui.control.play.SingleChannelActivity;

import org.junit.After;
import org.junit.Before;
import sim.SimDevices;
import sim.SimMedia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import hik.pm.service.ezviz.sdk.SdkManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveViewFragmentTest.SurfaceViewWithSurface.class)
public class LiveViewFragmentTest {
    /** The host gives surface views no surface; here each window has one to draw on. */
    @Implements(SurfaceView.class)
    public static class SurfaceViewWithSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private DeviceSession nvr;

    @Before
    public void setUp() {
        nvr = addRecorder();
        LiveMemoryRepository.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Adds the simulated recorder of stubs/devices.txt as the device form adds it, logs it in once
     * so that its channels are known, and binds the update service the main screen binds.
     */
    public static DeviceSession addRecorder() {
        DeviceTests.bindUpgradeService();
        DeviceTests.deleteDevices();
        return addDevice("shop-nvr", 8000, "Admin12345");
    }

    public static DeviceSession addDevice(String name, int port, String password) {
        DeviceSession device = DeviceTests.session(name, port, "admin", password);
        device.setDeviceType(0);
        DeviceManager.getInstance().addDevice(device);
        LocalDeviceBusiness.getInstance().isMonitored(device);
        LocalDeviceBusiness.getInstance().removeChannel(device);
        return device;
    }

    private LiveViewFragment fragment;
    private org.robolectric.android.controller.ActivityController<RootActivity> screen;
    private org.robolectric.android.controller.ActivityController<LocalPlayActivity> localPlay;

    /** The recorder's compression settings of channel 33 before a test changed them. */
    private int[] lobbyCompression;

    /** The remembered window layout before a test changed it. */
    private Integer windowMode;

    /** The stored tablet/phone setting before a test set tablet mode; put back once the screen has closed in that mode. */
    private Integer orientation;

    /** Closing the screen stops its windows, so no stream of this test plays on into the next. */
    @After
    public void closeScreen() throws Exception {
        if (screen != null) {
            close(screen);
        }
        if (localPlay != null) {
            localPlay.pause().stop().destroy();
        }
        if (lobbyCompression != null) {
            System.arraycopy(lobbyCompression, 0, SimDevices.find("127.0.0.1", 8000).channel(33).compression, 0, lobbyCompression.length);
        }
        if (windowMode != null) {
            SystemConfig.getInstance().setWindowMode(windowMode);
        }
        if (orientation != null) {
            Start.screenMode(orientation);
        }
    }

    /**
     * Closes a main screen; its windows stop on their own threads and report back to it, still attached, before it is
     * destroyed (the program ends its process there) and the next test's screen opens.
     */
    public static void close(org.robolectric.android.controller.ActivityController<RootActivity> screen) throws Exception {
        screen.pause().stop();
        DeviceTests.await(() -> ((java.util.List<?>) ReflectionHelpers.getField(PreviewManager.getInstance(), "previews")).isEmpty());
        screen.destroy();
    }

    /** Tablet mode (Settings -> Tablet mode), as the settings page turns it on. */
    private void tabletMode() {
        orientation = Start.screenMode(0);
    }

    private LiveViewFragment start(int... channelNos) {
        int window = 0;
        for (int no : channelNos) {
            remember(nvr, no, window++);
        }
        screen = Robolectric.buildActivity(RootActivity.class).setup();
        RootActivity activity = screen.get();
        fragment = (LiveViewFragment) activity.getSupportFragmentManager().findFragmentByTag("MENU_LIVE_VIEW");
        return fragment;
    }

    /** Taps the empty window's add sign, opens the device at deviceRow in the picker, picks the channel row and returns to live view. */
    private void pickForEmptyWindow(PlayItem window, int deviceRow, int channelRow) {
        window.getContainer().getAddChannelImageView().performClick();
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        screen.pause().stop();
        SingleChannelActivity picker = Robolectric.buildActivity(SingleChannelActivity.class, next).setup().get();
        android.support.v7.widget.RecyclerView rows = ReflectionHelpers.getField(picker, "recyclerView");
        rows.getChildAt(deviceRow).performClick();
        ShadowLooper.idleMainLooper();
        rows.getChildAt(channelRow).performClick();
        screen.restart();
        shadowOf(screen.get()).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen.resume();
    }

    private static void remember(DeviceSession device, int channelNo, int window) {
        // A local channel keeps the device's channel number in its type.
        for (LocalChannel c : device.getChannels()) {
            if (c.getType() == channelNo) {
                LiveMemoryRepository.getInstance().addChannel(new MemoryChannel(0, device.getDeviceId(),
                        device.getSerial(), c.getChannelNo(), c.getType(), window));
                return;
            }
        }
    }

    /** Starts the live view on the recorder's first channel and waits until its window plays. */
    private PlayItem playing() throws InterruptedException {
        return playing(1);
    }

    /** Starts the live view on the given channel and waits until its window plays. */
    private PlayItem playing(int channel) throws InterruptedException {
        start(channel);
        PlayItem first = fragment.getPlayWindows().getWindows().get(0);
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(first, PlayItem.PlayState.PLAYING));
        return first;
    }

    private void click(Toolbar.ToolbarItemType type) {
        ((LiveViewLayout) ReflectionHelpers.getField(fragment, "viewHolder")).getToolbar().getItem(type).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static File[] awaitFiles(String dir, String suffix) throws InterruptedException {
        File[] files = new File[0];
        for (int i = 0; i < 200 && files.length == 0; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            File[] found = new File(dir).listFiles();
            if (found != null) {
                java.util.List<File> matching = new java.util.ArrayList<>();
                for (File f : found) {
                    if (f.getName().endsWith(suffix) && f.length() > 0) matching.add(f);
                }
                files = matching.toArray(new File[0]);
            }
        }
        return files;
    }

    private PlayItem.PlayState awaitState(PlayItem item, PlayItem.PlayState state) throws InterruptedException {
        for (int i = 0; i < 200 && item.getState() != state; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return item.getState();
    }

    @Test
    public void remembered_channel_plays_in_its_window() throws Exception {
        PlayItem first = playing();
        assertTrue(first.getContainer().getWindowInfoText().getText().toString().startsWith("shop-nvr"));
    }

    /** A device page's Start live view brings back the main screen, whose live view page plays the device's channels. */
    @Test
    public void start_live_view_on_a_device_page_plays_its_channels_in_the_kept_main_screen() throws Exception {
        DeviceSession store = addDevice("store-nvr", 8002, "Store2468ab");
        remember(store, store.getChannels().get(0).getType(), 0);
        start();
        // Devices -> the shop recorder's page covers the main screen, whose windows stop
        screen.pause().stop();
        LocalDeviceInfoActivity.setCurrentDevice(nvr);
        Activity page = Robolectric.buildActivity(LocalDeviceInfoActivity.class,
                new Intent().putExtra("device_action_key", 1)).setup().get();
        DeviceTests.waitFor(() -> page.findViewById(R.id.deviceconfig_startlive_layout).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.deviceedit_startlive_button).performClick();
        // the main screen is singleTask: it comes back with the page's intent
        screen.restart();
        screen.newIntent(shadowOf(page).getNextStartedActivity()).resume();
        fragment = (LiveViewFragment) screen.get().getSupportFragmentManager().findFragmentByTag("MENU_LIVE_VIEW");
        int count = nvr.getSelectedChannels().size();
        for (PlayItem window : fragment.getPlayWindows().getWindows().subList(0, Math.min(count, 4))) {
            assertEquals(PlayItem.PlayState.PLAYING, awaitState(window, PlayItem.PlayState.PLAYING));
            assertTrue(window.getContainer().getWindowInfoText().getText().toString().startsWith("shop-nvr"));
        }
    }

    @Test
    public void cloud_device_preview_plays_its_channel() throws Exception {
        EZVIZAddDeviceActivityTest.signIn();
        SdkManager.getInstance().addDevice2("100000001", "ABCDEF");
        EzvizAccountBusiness.getInstance().setEnabled(true);
        EzvizDeviceBusiness.getInstance().setProbing(true);
        Intent info = new Intent().putExtra("device_item_device_id", TaskManager.getInstance().findByName("Garage").getDeviceId());
        EZVIZDeviceInfoActivity deviceInfo = Robolectric.buildActivity(EZVIZDeviceInfoActivity.class, info).setup().get();
        deviceInfo.findViewById(R.id.ll_ezviz_dvinfo_preview).performClick();
        screen = Robolectric.buildActivity(RootActivity.class, shadowOf(deviceInfo).getNextStartedActivity()).setup();
        RootActivity root = screen.get();
        fragment = (LiveViewFragment) root.getSupportFragmentManager().findFragmentByTag("MENU_LIVE_VIEW");
        PlayItem first = fragment.getPlayWindows().getWindows().get(0);
        PlayItem.PlayState state = awaitState(first, PlayItem.PlayState.PLAYING);
        EzvizAccountBusiness.getInstance().setEnabled(false);
        new EZVIZAddDeviceActivityTest().removeGarage();
        assertEquals(PlayItem.PlayState.PLAYING, state);
        assertTrue(first.getContainer().getWindowInfoText().getText().toString().startsWith("Garage"));
    }

    @Test
    public void stop_all_stops_the_windows_and_a_second_tap_plays_them_again() throws Exception {
        PlayItem first = playing();
        click(Toolbar.ToolbarItemType.STOP_ALL);
        assertEquals(PlayItem.PlayState.IDLE, awaitState(first, PlayItem.PlayState.IDLE));
        click(Toolbar.ToolbarItemType.STOP_ALL);
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(first, PlayItem.PlayState.PLAYING));
    }

    @Test
    public void snapshot_writes_a_picture_file() throws Exception {
        playing();
        click(Toolbar.ToolbarItemType.CAPTURE_PIC);
        assertEquals(1, awaitFiles(AppPaths.getPictureDir(), ".jpg").length);
    }

    /** Record tapped off at once (before the stream's next key frame) throws nothing and is off; the next one saves its file. */
    @Test
    public void record_tapped_off_at_once_is_off_and_the_next_record_writes_a_video_file() throws Exception {
        PlayItem first = playing();
        click(Toolbar.ToolbarItemType.RECORD);
        click(Toolbar.ToolbarItemType.RECORD);
        Toolbar toolbar = ((LiveViewLayout) ReflectionHelpers.getField(fragment, "viewHolder")).getToolbar();
        assertFalse(toolbar.getItem(Toolbar.ToolbarItemType.RECORD).isSelected());
        File[] quick = new File(AppPaths.getRecordDir()).listFiles(); // a key frame may have come before the stop
        for (int i = 0; quick != null && i < quick.length; i++) quick[i].delete();
        click(Toolbar.ToolbarItemType.RECORD);
        assertTrue(first.getChannelInfo().isRecording());
        // the recorded stream starts the video file (under load this can take longer than a fixed wait)
        File[] videos = awaitFiles(AppPaths.getRecordDir(), ".mp4");
        assertEquals(1, videos.length);
        click(Toolbar.ToolbarItemType.RECORD);
        assertFalse(first.getChannelInfo().isRecording());
        assertTrue(videos[0].length() > 40);
    }

    @Test
    public void sound_turns_off_and_on() throws Exception {
        PlayItem first = playing();
        Toolbar toolbar = ((LiveViewLayout) ReflectionHelpers.getField(fragment, "viewHolder")).getToolbar();
        // A window starts with its sound flag set, so the first tap closes the sound.
        click(Toolbar.ToolbarItemType.SOUND);
        assertFalse(first.getChannelInfo().isEnabled());
        assertFalse(toolbar.isItemSelected(Toolbar.ToolbarItemType.SOUND));
        click(Toolbar.ToolbarItemType.SOUND);
        assertTrue(first.getChannelInfo().isEnabled());
        assertTrue(toolbar.isItemSelected(Toolbar.ToolbarItemType.SOUND));
        assertTrue(PreviewManager.getInstance().applySound(first.getContainer().getSurfaceView()));
    }

    @Test
    public void enlarge_turns_digital_zoom_on() throws Exception {
        playing();
        click(Toolbar.ToolbarItemType.ENLARGE);
        EnlargeController zoom = ReflectionHelpers.getField(fragment, "digitalZoomController");
        assertTrue(zoom.isEnlarged());
    }

    @Test
    public void alarm_output_opens_the_list_of_outputs() throws Exception {
        playing();
        click(Toolbar.ToolbarItemType.ALARM);
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        }
        assertEquals(AlarmOutputActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void page_buttons_set_the_window_layout_and_remember_it() throws Exception {
        playing();
        fragment.getView().findViewById(R.id.liveview_page_one_img).performClick();
        assertEquals(1, fragment.getPlayWindows().getWindowGroup().getWindowMode());
        fragment.getView().findViewById(R.id.liveview_page_four_img).performClick();
        assertEquals(2, fragment.getPlayWindows().getWindowGroup().getWindowMode());
        assertEquals(2, SystemConfig.getInstance().getWindowMode());
    }

    @Test
    public void ptz_arrow_moves_the_camera() throws Exception {
        PlayItem first = playing();
        click(Toolbar.ToolbarItemType.PTZ);
        PtzController ptz = ReflectionHelpers.getField(fragment, "ptzController");
        assertTrue(ptz.isPtzActive());
        SimDevices.Channel camera = null;
        for (SimDevices.Channel c : SimDevices.find("127.0.0.1", 8000).channels) {
            if (c.name.equals(first.getChannelInfo().getTitle())) camera = c;
        }
        int position = camera.pan * 1000 + camera.tilt;
        ptz.onArrowAction(1, 4, false, false);
        for (int i = 0; i < 200 && camera.pan * 1000 + camera.tilt == position; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(camera.pan * 1000 + camera.tilt != position);
    }

    @Test
    public void preset_opens_its_wheels_with_call_set_and_delete_on_screen() throws Exception {
        playing();
        click(Toolbar.ToolbarItemType.PTZ);
        fragment.getView().findViewById(R.id.ptz_preset_point).performClick();
        ShadowLooper.idleMainLooper();
        TextView call = (TextView) fragment.getView().findViewById(R.id.ptz_pop_preset_get);
        assertTrue(call.isShown() && call.getWidth() > 0);
        assertEquals(fragment.getString(R.string.kCall), call.getText().toString());
    }

    /**
     * The quality tapped plays (main or sub stream, the window replays and its label names it) and is drawn
     * in another colour than the other one, on the upright bar and on the sideways one.
     */
    @Test
    public void quality_switches_between_main_and_sub_stream_upright_and_sideways() throws Exception {
        PlayItem first = playing();
        // In one window the channel plays the stream it had; split views force the sub stream.
        fragment.getView().findViewById(R.id.liveview_page_one_img).performClick();
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(first, PlayItem.PlayState.PLAYING));
        click(Toolbar.ToolbarItemType.QUALITY);
        int[][] bars = {{R.id.quality_clear, R.id.quality_fluent}, {R.id.landscape_quality_clear_tv, R.id.landscape_quality_fluent_tv}};
        for (int[] bar : bars) {
            int stream = first.getChannelInfo().getStreamIndex();
            TextView chosen = (TextView) screen.get().findViewById(bar[1 - stream]);
            TextView other = (TextView) screen.get().findViewById(bar[stream]);
            chosen.performClick();
            assertEquals(1 - stream, first.getChannelInfo().getStreamIndex());
            assertEquals(PlayItem.PlayState.PLAYING, awaitState(first, PlayItem.PlayState.PLAYING));
            assertTrue(first.getContainer().getWindowInfoText().getText().toString().endsWith("(" + chosen.getText() + ")"));
            assertTrue(chosen.isShown());
            assertTrue(chosen.getCurrentTextColor() != other.getCurrentTextColor());
            // the phone turns sideways
            RuntimeEnvironment.setQualifiers("+land");
            screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        }
    }

    @Test
    public void encrypted_stream_asks_for_the_verification_code() throws Exception {
        DeviceSession store = addDevice("store-nvr", 8002, "Store2468ab");
        remember(store, store.getChannels().get(0).getType(), 0);
        start();
        PlayItem first = fragment.getPlayWindows().getWindows().get(0);
        String tip = fragment.getString(R.string.kStreamEncrptTip);
        for (int i = 0; i < 200 && !first.getContainer().getWindowInfoText().getText().toString().contains(tip); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(first.getContainer().getWindowInfoText().getText().toString().contains(tip));
        assertEquals(View.VISIBLE, first.getContainer().getRefreshImageView().getVisibility());
    }

    /**
     * After the left menu went to another page and back, an encrypted channel picked shows
     * the encryption tip and marks its device, so that the device offers its video password.
     */
    @Test
    public void encrypted_channel_picked_after_the_left_menu_went_to_another_page_shows_the_tip() throws Exception {
        DeviceSession store = addDevice("store-nvr", 8002, "Store2468ab");
        start();
        RootActivityTest.selectMenu(screen.get(), 3); // devices
        RootActivityTest.selectMenu(screen.get(), 1); // live view
        PlayItem first = fragment.getPlayWindows().getWindows().get(0);
        pickForEmptyWindow(first, 1, 2); // the encrypting recorder's first channel
        for (int i = 0; i < 200 && DeviceManager.getInstance().getDevice(store.getDeviceId()).getLastError() != 1; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, DeviceManager.getInstance().getDevice(store.getDeviceId()).getLastError());
        assertTrue(first.getContainer().getWindowInfoText().getText().toString().contains(fragment.getString(R.string.kStreamEncrptTip)));
    }

    /** Tablet mode, the recorder's first channel playing, then the toolbar's split popup tapped on the given layout; returns the first window. */
    private PlayItem playingInTabletSplit(int screenImage) throws InterruptedException {
        windowMode = SystemConfig.getInstance().getWindowMode();
        tabletMode();
        PlayItem first = playing();
        LiveViewLayout layout = ReflectionHelpers.getField(fragment, "viewHolder");
        click(Toolbar.ToolbarItemType.SCREEN_MODE);
        assertTrue(layout.getScreenModePopup().isShowing());
        layout.getScreenModePopup().getContentView().findViewById(screenImage).performClick();
        return first;
    }

    /** In tablet mode, the toolbar's split button changes the window layout, its scale button the windows' ratio. */
    @Test
    public void tablet_toolbar_splits_the_screen_and_scales_the_windows() throws Exception {
        PlayItem first = playingInTabletSplit(R.id.screen_nine_image);
        LiveViewLayout layout = ReflectionHelpers.getField(fragment, "viewHolder");
        assertEquals(3, layout.getWindowMode());
        assertEquals(3, fragment.getPlayWindows().getWindowGroup().getWindowMode());

        click(Toolbar.ToolbarItemType.SCALE_MODE);
        TextView fourToThree = (TextView) layout.getScalePopup().getContentView().findViewById(R.id.scale_four_vs_three_tv);
        fourToThree.performClick();
        // the layout change replays the channel; it plays on before the screen closes
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(first, PlayItem.PlayState.PLAYING));
        View frame = first.getContainer().getWindowScaleFrame();
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        View video = ((android.view.ViewGroup) frame).getChildAt(0);
        assertEquals(300, video.getMeasuredHeight());
        // the popup shows on its own background, the chosen ratio drawn apart
        click(Toolbar.ToolbarItemType.SCALE_MODE);
        assertTrue(fourToThree.isShown());
        assertNotNull(layout.getScalePopup().getContentView().getBackground());
        TextView fill = (TextView) layout.getScalePopup().getContentView().findViewById(R.id.scale_default_tv);
        assertTrue(fourToThree.getCurrentTextColor() != fill.getCurrentTextColor());
    }

    /** In tablet mode, the toolbar's Quality opens a popup whose captions switch the stream, the chosen one drawn apart. */
    @Test
    public void tablet_quality_popup_switches_the_stream_and_marks_the_chosen_quality() throws Exception {
        PlayItem first = playingInTabletSplit(R.id.screen_one_image);
        LiveViewLayout layout = ReflectionHelpers.getField(fragment, "viewHolder");
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(first, PlayItem.PlayState.PLAYING));
        click(Toolbar.ToolbarItemType.QUALITY);
        assertTrue(layout.getQualityPopup().isShowing());
        int stream = first.getChannelInfo().getStreamIndex();
        int[] captions = {R.id.quality_clear_textview, R.id.quality_fluent_textview};
        TextView chosen = (TextView) layout.getQualityPopup().getContentView().findViewById(captions[1 - stream]);
        TextView other = (TextView) layout.getQualityPopup().getContentView().findViewById(captions[stream]);
        chosen.performClick();
        assertEquals(1 - stream, first.getChannelInfo().getStreamIndex());
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(first, PlayItem.PlayState.PLAYING));
        click(Toolbar.ToolbarItemType.QUALITY);
        assertTrue(chosen.isShown());
        assertTrue(chosen.getCurrentTextColor() != other.getCurrentTextColor());
    }

    /** In tablet mode, the fisheye buttons show in the tablet frame beside the windows and switch the view. */
    @Test
    public void tablet_fisheye_shows_its_buttons_and_switches_to_180() throws Exception {
        tabletMode();
        start(2);
        PlayItem yard = fragment.getPlayWindows().getWindows().get(0);
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(yard, PlayItem.PlayState.PLAYING));
        click(Toolbar.ToolbarItemType.FISHEYE);
        LiveViewLayout layout = ReflectionHelpers.getField(fragment, "viewHolder");
        View button180 = layout.getTabletFisheyeFrame().findViewById(R.id.landscape_fisheye_180_img);
        assertTrue(button180.isShown());
        button180.performClick();
        FisheyeController fisheye = ReflectionHelpers.getField(fragment, "fisheyeExpansionController");
        assertTrue(fisheye.is180ModeActive());
        assertTrue(button180.isSelected());
    }

    /** A channel picked for an empty window plays in that window. */
    @Test
    public void channel_picked_for_an_empty_window_plays_in_that_window() throws Exception {
        start(1);
        PlayItem second = fragment.getPlayWindows().getWindows().get(1);
        pickForEmptyWindow(second, 0, 2); // the recorder's second channel
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(second, PlayItem.PlayState.PLAYING));
        assertEquals("Yard", second.getChannelInfo().getTitle());
    }

    /** A window dragged onto the delete bar forgets its channel, also one other than the recorder's first. */
    @Test
    public void a_window_dropped_on_delete_forgets_its_channel() throws Exception {
        playing(2);
        LiveViewControl windows = fragment.getPlayWindows();
        ReflectionHelpers.setField(windows, "canDelete", true);
        ((WindowGroup.OnWindowLongClickListener) ReflectionHelpers.getField(windows.getWindowGroup(), "windowLongClickListener")).onWindowLongClick();
        assertTrue(LiveMemoryRepository.getInstance().getChannels().isEmpty());
    }

    /** Channels ticked in the channel list play on the page shown, the one holding the last of them. */
    @Test
    public void ticked_channels_play_on_the_page_of_the_last_one() throws Exception {
        windowMode = SystemConfig.getInstance().getWindowMode();
        start();
        fragment.getView().findViewById(R.id.liveview_page_one_img).performClick();
        fragment.getView().findViewById(R.id.content_right_button).performClick();
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        screen.pause().stop();
        MutiChannelActivity picker = Robolectric.buildActivity(MutiChannelActivity.class, next).setup().get();
        android.support.v7.widget.RecyclerView rows = ReflectionHelpers.getField(ReflectionHelpers.getField(picker, "liveChannelAdapter"), "recyclerView");
        rows.getChildAt(0).performClick(); // the recorder opens
        ShadowLooper.idleMainLooper();
        rows.getChildAt(1).findViewById(R.id.checkbox).performClick();
        rows.getChildAt(2).findViewById(R.id.checkbox).performClick();
        picker.findViewById(R.id.menu_right_start).performClick();
        screen.restart();
        shadowOf(screen.get()).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen.resume();
        // two channels, one window a page: the second page shows and plays the second channel
        assertEquals(1, fragment.getPlayWindows().getWindowGroup().getCurrentPage());
        PlayItem second = fragment.getPlayWindows().getWindows().get(1);
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(second, PlayItem.PlayState.PLAYING));
    }

    /** The picked resolution reaches the recorder, the window plays again on return and its running stream takes it. */
    @Test
    public void custom_quality_sets_the_recorders_stream_and_the_window_replays() throws Exception {
        PlayItem first = playing(33);
        click(Toolbar.ToolbarItemType.QUALITY);
        fragment.getView().findViewById(R.id.quality_custom).performClick();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        }
        assertEquals(CustomQualityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(nvr.getDeviceId(), next.getLongExtra("device_db_id", -1));
        assertTrue(((LocalChannel) first.getChannelInfo()).getCapability().isSubSupported());

        lobbyCompression = SimDevices.find("127.0.0.1", 8000).channel(33).compression.clone();
        screen.pause().stop();
        CustomQualityActivity custom = Robolectric.buildActivity(CustomQualityActivity.class, next).setup().get();
        QualityView quality = ReflectionHelpers.getField(custom, "qualityView");
        ExpandableListView list = (ExpandableListView) quality.findViewById(R.id.quality_custom_expandablelistview);
        list.performItemClick(null, 1, 0); // the resolution group opens
        list.performItemClick(null, 2, 0); // its first resolution
        QualitySettings picked = quality.getSelectedSettings();
        custom.findViewById(R.id.custom_quality_confirm_btn).performClick();
        screen.restart();
        // the window plays again before the result is applied, so the new compression meets a running stream
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(first, PlayItem.PlayState.PLAYING));
        shadowOf(screen.get()).receiveResult(next, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        screen.resume();
        assertEquals(picked.getResolution(), SimDevices.find("127.0.0.1", 8000).channel(33).compression[picked.getStream() * 3]);
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(first, PlayItem.PlayState.PLAYING));
        // the running stream takes the new compression: a recording made right after has its size
        click(Toolbar.ToolbarItemType.RECORD);
        File[] videos = awaitFiles(AppPaths.getRecordDir(), ".mp4");
        click(Toolbar.ToolbarItemType.RECORD);
        byte[] head = java.nio.file.Files.readAllBytes(videos[0].toPath());
        assertEquals(SimDevices.size(picked.getResolution())[0], SimMedia.width(head));
        assertEquals(SimDevices.size(picked.getResolution())[1], SimMedia.height(head));
    }

    @Test
    public void voice_talk_starts_on_the_recorder_and_stops() throws Exception {
        playing();
        Toolbar toolbar = ((LiveViewLayout) ReflectionHelpers.getField(fragment, "viewHolder")).getToolbar();
        click(Toolbar.ToolbarItemType.VOICE_TALK);
        assertTrue(VoiceTalkManager.getInstance().isTalking());
        assertTrue(toolbar.isItemSelected(Toolbar.ToolbarItemType.VOICE_TALK));
        click(Toolbar.ToolbarItemType.VOICE_TALK);
        assertFalse(VoiceTalkManager.getInstance().isTalking());
        assertFalse(toolbar.isItemSelected(Toolbar.ToolbarItemType.VOICE_TALK));
    }

    /** On a recorder's IP camera, voice talk asks where to talk; the IP camera talks on its own talk channel. */
    @Test
    public void voice_talk_on_an_ip_camera_talks_to_the_camera() throws Exception {
        SimDevices.Device sim = SimDevices.find("127.0.0.1", 8002);
        sim.encrypted = false;
        sim.audioCodec = 1; // G.711: the store's AAC has no talk through an IP camera
        try {
            DeviceSession store = addDevice("store-nvr", 8002, "Store2468ab");
            remember(store, 34, 0);
            start();
            assertEquals(PlayItem.PlayState.PLAYING, awaitState(fragment.getPlayWindows().getWindows().get(0), PlayItem.PlayState.PLAYING));
            click(Toolbar.ToolbarItemType.VOICE_TALK);
            Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
            VoiceTalkActivity modes = Robolectric.buildActivity(VoiceTalkActivity.class, next).setup().get();
            modes.findViewById(R.id.voicetalk_ipc_layout).performClick();
            shadowOf(screen.get()).receiveResult(next, shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());
            assertTrue(VoiceTalkManager.getInstance().isTalking());
            click(Toolbar.ToolbarItemType.VOICE_TALK);
        } finally {
            sim.encrypted = true;
            sim.audioCodec = 7;
        }
    }

    @Test
    public void fisheye_opens_on_the_ceiling_fisheye_channel_and_switches_to_180() throws Exception {
        start(2);
        PlayItem yard = fragment.getPlayWindows().getWindows().get(0);
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(yard, PlayItem.PlayState.PLAYING));
        assertEquals("Yard", yard.getChannelInfo().getTitle());
        int logins = ((DeviceSession) yard.getStreamInfo()).getLoginCount();
        click(Toolbar.ToolbarItemType.FISHEYE);
        FisheyeController fisheye = ReflectionHelpers.getField(fragment, "fisheyeExpansionController");
        assertTrue(fisheye.isFisheyeActive());
        // the mount type's read gives back its login
        assertEquals(logins, ((DeviceSession) yard.getStreamInfo()).getLoginCount());
        // A ceiling mount offers 180 and 360 but no wide angle.
        assertFalse(fragment.getView().findViewById(R.id.fisheye_wideangle).isEnabled());
        fragment.getView().findViewById(R.id.fisheye_180).performClick();
        assertTrue(fisheye.is180ModeActive());
    }

    @Test
    public void fisheye_on_a_plain_channel_shows_the_error_on_the_window() throws Exception {
        PlayItem first = playing();
        click(Toolbar.ToolbarItemType.FISHEYE);
        FisheyeController fisheye = ReflectionHelpers.getField(fragment, "fisheyeExpansionController");
        assertFalse(fisheye.isFisheyeActive());
        assertTrue(first.getContainer().getWindowInfoText().getText().toString().startsWith("shop-nvr-Entrance ["));
    }

    @Test
    public void thermal_channel_draws_its_spot_and_a_tap_on_it_shows_the_temperature() throws Exception {
        PlayItem lobby = playing(33);
        fragment.getView().findViewById(R.id.liveview_page_one_img).performClick();
        CustomSurfaceView surface = lobby.getContainer().getSurfaceView();
        // The frames hand the spot and the one-window layout to the surface (a restart starts a new list).
        for (int i = 0; i < 200 && (((java.util.List<?>) ReflectionHelpers.getField(surface, "regionList")).isEmpty()
                || (int) ReflectionHelpers.getField(surface, "windowMode") != 1); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, ((java.util.List<?>) ReflectionHelpers.getField(surface, "regionList")).size());
        int offsetY = ReflectionHelpers.getField(surface, "offsetY");
        float x = surface.getWidth() / 2f + 1, y = surface.getHeight() / 2f + offsetY + 1;
        // A tap on the spot shows its temperature once a frame has scaled the spot to the one window;
        // a tap away from it shows nothing.
        boolean shown = false;
        for (int i = 0; i < 200 && !shown; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            shown = surface.showTemperaturePopup(true);
            Thread.sleep(shown ? 0 : 25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shown);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 200, y + 200, 0));
        assertFalse(surface.showTemperaturePopup(true));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(surface.showTemperaturePopup(true));
        TextView popup = ReflectionHelpers.getField(surface, "popupText");
        assertTrue(popup.getText().toString().contains("36.5"));
    }

    /** A recording of the thermal channel keeps its spot; played on the phone, a tap on the spot shows the temperature. */
    @Test
    public void a_thermal_recording_plays_its_spot_and_a_tap_on_it_shows_the_temperature() throws Exception {
        playing(33);
        click(Toolbar.ToolbarItemType.RECORD);
        File video = awaitFiles(AppPaths.getRecordDir(), ".mp4")[0];
        DeviceTests.await(() -> video.length() > 3000); // a second or two of frames
        click(Toolbar.ToolbarItemType.RECORD);

        localPlay = LocalPlayActivityTest.open(video.getPath());
        LocalPlayActivity player = localPlay.get();
        CustomSurfaceView surface = (CustomSurfaceView) player.findViewById(R.id.localplay_surfaceview);
        DeviceTests.await(() -> !((java.util.List<?>) ReflectionHelpers.getField(surface, "regionList")).isEmpty());
        int[] at = new int[2];
        surface.getLocationOnScreen(at);
        float x = at[0] + surface.getWidth() / 2f, y = at[1] + surface.getHeight() / 2f;
        // A tap on the spot shows its temperature once a frame has handed the surface the spot and the play window.
        TextView popup = ReflectionHelpers.getField(surface, "popupText");
        for (int i = 0; i < 200 && !popup.isShown(); i++) {
            player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
            Thread.sleep(popup.isShown() ? 0 : 25);
        }
        assertTrue(popup.isShown());
        assertNotNull(((View) popup.getParent()).getBackground());
        assertEquals(player.getString(R.string.kPresentTmperature) + ": 36.5℃", popup.getText().toString().trim());
    }
}
