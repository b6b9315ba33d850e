package com.talbemex.hyuvms.ui.control.liveview;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.MemoryChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.devices.upgrade.CheckNewerVerisionService;
import com.talbemex.hyuvms.ui.control.main.RootActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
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
        Application app = RuntimeEnvironment.getApplication();
        CheckNewerVerisionService service = Robolectric.setupService(CheckNewerVerisionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckNewerVerisionService.class), service.onBind(new Intent()));
        // The simulated recorder of stubs/devices.txt, added as the device form adds it.
        nvr = new DeviceSession();
        nvr.setName("shop-nvr");
        nvr.setConnectType(DateFormats.DdnsType.IP_DOMAIN);
        nvr.setIpAddress("127.0.0.1");
        nvr.setPort(8000);
        nvr.setAddress("admin");
        nvr.setUsername("Admin12345");
        nvr.setDeviceType(0);
        DeviceManager.getInstance().addDevice(nvr);
        LocalDeviceBusiness.getInstance().isMonitored(nvr);
        LocalDeviceBusiness.getInstance().removeChannel(nvr);
        LiveMemoryRepository.getInstance().clear();
    }

    private LiveViewFragment start(int... channelNos) {
        int window = 0;
        for (int no : channelNos) {
            LocalChannel channel = null;
            for (LocalChannel c : nvr.getChannels()) {
                if (c.getChannelNo() == no) channel = c;
            }
            LiveMemoryRepository.getInstance().addChannel(new MemoryChannel(0, nvr.getDeviceId(), nvr.getSerial(),
                    channel.getChannelNo(), channel.getType(), window++));
        }
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        return (LiveViewFragment) activity.getSupportFragmentManager().findFragmentByTag("MENU_LIVE_VIEW");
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
        LiveViewFragment fragment = start(1);
        PlayItem first = fragment.getPlayWindows().getWindows().get(0);
        assertEquals(PlayItem.PlayState.PLAYING, awaitState(first, PlayItem.PlayState.PLAYING));
    }
}
