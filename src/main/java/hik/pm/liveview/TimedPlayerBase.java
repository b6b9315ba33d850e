/*
 * Feeds stream data to the native player in the same way as the live view, but retries each chunk
 * the decoder rejects. getPlayedTime turns the player's current system time into epoch
 * milliseconds for subclasses that track playback time. The progress callback and tick listener
 * fields are kept for subclasses. Seek, zoom, region, duration and played-time queries are
 * unsupported here, and the running and closed flags are not read in this class.
 */
package hik.pm.liveview;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;

import hik.pm.logging.TickDispatcher;
import hik.pm.player.error.ErrorCodeTable;
import hik.pm.player.session.PlaySessionBase;
import hik.pm.service.playersdk.PlayerSdkError;

public abstract class TimedPlayerBase extends BasePlayer {

    protected TickDispatcher.TickListener tickListener = null;
    protected PlaybackController.ProgressCallback timeCallback = null;

    protected boolean running = false;
    protected boolean closed = false;

    /**
     * The same calendar and systemTime objects are reused by every getPlayedTime call instead of
     * being allocated per call.
     */
    private Calendar calendar;
    private Player.MPSystemTime systemTime;

    public TimedPlayerBase(PlaySessionBase playView) {
        super(playView);
        calendar = new GregorianCalendar();
        systemTime = new Player.MPSystemTime();
    }

    @Override
    protected void onStreamData(int dataType, byte[] data, int size) {
        if (PlayState.STOP == playState) {
            return;
        }
        super.onStreamData(dataType, data, size);
        // As in the live view, a type 1 chunk with no port opens the stream, and a failed open
        // releases any thread waiting for the first frame.
        if (1 == dataType && -1 == playPort) {
            if (!openStream2(data, size)) {
                setFirstFrameShown(false);
                if(firstFrameLatch.getCount() > 0) {
                    firstFrameLatch.countDown();
                }
            }
        } else if (-1 != playPort) {
            // Retry until the decoder accepts the data or playback stops.
            for (int i=0; i<2000 && PlayState.STOP != playState; i++) {
                if (!Player.getInstance().inputData(playPort, data, size))
                    try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                else break;
            }
        }
    }

    @Override
    public void setProgressCallback(PlaybackController.ProgressCallback callback) {
        this.timeCallback = callback;
    }

    @Override
    public boolean setRegion(int x, int y) {
        return false;
    }

    @Override
    public boolean seek(long position) {
        return false;
    }

    @Override
    public boolean setZoom(boolean enable, int x, int y) {
        return false;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getPlayedTime2() {
        return 0;
    }

    @Override
    public int getFrameRate() {
        return displayMode;
    }

    /**
     * Returns the player's current timestamp as epoch milliseconds in the default time zone. It
     * returns -1 when no port is open, the state is STOP or START, or the player gives no time.
     */
    protected long getPlayedTime() {
        if (-1 == playPort
                || PlayState.STOP == playState
                || PlayState.START == playState) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return -1;
        }

        // The fields are zeroed first, so a year still 0 after the call shows the player filled in
        // nothing.
        systemTime.year = 0;
        systemTime.month = 0;
        systemTime.day = 0;
        systemTime.hour = 0;
        systemTime.min = 0;
        systemTime.sec = 0;

        if (!Player.getInstance().getSystemTime(playPort, systemTime)) {
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            return -1;
        }

        int year = systemTime.year;
        int month = systemTime.month;
        int day = systemTime.day;
        int hour = systemTime.hour;
        int min = systemTime.min;
        int sec = systemTime.sec;
        // A year of 0 counts as no time available, even when getSystemTime returned true.
        if (0 == year) {
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            return -1;
        }

        // Calendar months are zero-based and the player's month is treated as one-based, so month
        // 3 becomes index 2, which is March.
        calendar.set(year, month - 1, day, hour, min, sec);
        return calendar.getTimeInMillis();
    }
}
