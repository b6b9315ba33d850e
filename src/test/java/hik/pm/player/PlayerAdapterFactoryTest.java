package hik.pm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import hik.pm.gaia.app.Gaia;

import hik.pm.liveview.PlaybackController;
import hik.pm.liveview.RealPlayLiveView;
import hik.pm.player.session.LiveSession;
import hik.pm.player.session.model.CodedStatus;
import hik.pm.player.session.model.IndexedTarget;

/** A live session becomes a live-view player that plays a channel of the simulated recorder; a lost login fails with the SDK's code. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAdapterFactoryTest {
    private static LiveSession session(int userId, int channel) {
        // the host's surface holder has no surface; this one has
        final Surface surface = new Surface(new SurfaceTexture(0));
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // as LocalPreview builds it: channel kind 1 (analog), SDK channel number, main stream
        return new LiveSession(holder, new CodedStatus(userId, false, null), new IndexedTarget(1, channel, 0));
    }

    @Test
    public void liveSessionPlaysTheChannel() {
        Gaia.init(RuntimeEnvironment.getApplication());
        HCNetSDK sdk = HCNetSDK.getInstance();
        sdk.NET_DVR_Init();
        NET_DVR_DEVICEINFO_V30 info = new NET_DVR_DEVICEINFO_V30();
        int userId = sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "Admin12345", info);
        assertTrue(userId >= 0);

        PlaybackController player = PlayerAdapterFactory.createAdapter(session(userId, info.byStartChan));
        assertTrue(player instanceof RealPlayLiveView);
        // start4 returns once the first frame of the channel is shown
        assertTrue(player.start4());
        assertTrue(player.getTotalBytes() > 0);
        assertTrue(player.stop2());

        sdk.NET_DVR_Logout_V30(userId);
        PlaybackController lost = PlayerAdapterFactory.createAdapter(session(userId, info.byStartChan));
        assertFalse(lost.start4());
        assertEquals(47, lost.getErrorInfo().getErrorCode());
    }
}
