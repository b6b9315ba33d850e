package hik.pm.service.hcnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_TIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A device session that drops takes its playback with it: the dispatcher hands the playback drop
 * (0x8010) to the channel listeners, with the session's user id and the playback's handle, so the
 * player of that playback can stop.
 */
@RunWith(RobolectricTestRunner.class)
public class HcNetExceptionDispatcherTest {
    private final HCNetSDK sdk = HCNetSDK.getInstance();

    /**
     * Sets only the year, month, day and hour, and leaves the other fields at their defaults;
     * time(8) to time(9) therefore spans one hour of the same day.
     */
    private static NET_DVR_TIME time(int hour) {
        NET_DVR_TIME t = new NET_DVR_TIME();
        t.dwYear = 2026;
        t.dwMonth = 12;
        t.dwDay = 16;
        t.dwHour = hour;
        return t;
    }

    /**
     * A negative user id means the login failed, and the assertion message names that step.
     */
    private int login() {
        int userId = sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "Admin12345", new NET_DVR_DEVICEINFO_V30());
        assertTrue("login to the simulated recorder", userId >= 0);
        return userId;
    }

    @Test
    public void droppedPlaybackReachesChannelListenersWithItsUserAndHandle() throws Exception {
        BlockingQueue<int[]> channel = new LinkedBlockingQueue<>();
        // Events are put on a blocking queue so the test thread can wait for them, whichever
        // thread the dispatcher calls the listener on.
        HcNetExceptionDispatcher.ChannelExceptionListener cl = (user, handle) -> channel.add(new int[]{user, handle});
        HcNetExceptionDispatcher.getInstance().addChannelListener(cl);
        try {
            int userId = login();
            int playback = sdk.NET_DVR_PlayBackByTime(userId, 1, time(8), time(9));
            assertTrue(playback >= 0);

            // Logging out drops the session, and the playback with it, which is what makes the
            // dispatcher report the drop.
            sdk.NET_DVR_Logout_V30(userId);

            // The test waits up to 5 seconds for the first event, then takes 300 ms without
            // another event as proof that only one was sent.
            assertArrayEquals(new int[]{userId, playback}, channel.poll(5, TimeUnit.SECONDS));
            assertNull("one drop, one event", channel.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            HcNetExceptionDispatcher.getInstance().removeChannelListener(cl);
        }
    }
}
