/*
 * Feeds live stream data into the native player for a PC live view. A chunk of type 1 that arrives
 * while no port is open opens one through the inherited openStream2, and each later chunk goes to
 * Player.inputData, with the stored frame rate refreshed every time. Playback-only operations such
 * as pause, resume, seek, duration, played time and the display, progress and end callbacks are
 * no-ops or answer false or 0. Each instance also creates its own PTZ controller for subclasses.
 */
package hik.pm.liveview;

import org.MediaPlayer.PlayM4.Player;

import hik.pm.logging.LogHelper;
import hik.pm.player.session.PlaySessionBase;
import hik.pm.ptz.control.PtzControl;
import hik.pm.ptz.control.PtzControlImpl;

public abstract class BaseLiveViewPc extends BasePlayer {
    protected PtzControl ptzControl;

    public BaseLiveViewPc(PlaySessionBase playView) {
        super(playView);
        ptzControl = new PtzControlImpl();
    }

    @Override
    protected void onStreamData(int dataType, byte[] data, int size) {
        // Data that arrives after stop is dropped before it reaches the base class or the decoder.
        if (PlayState.STOP == playState) {
            return;
        }
        super.onStreamData(dataType, data, size);
        // Until a port exists, only type 1 is used, as the chunk that opens the stream; other
        // types are ignored.
        if (1 == dataType && -1 == playPort) {
            // When opening fails, the first-frame flag is cleared and the latch released so a
            // thread waiting on firstFrameLatch wakes up.
            if (!openStream2(data, size)) {
                setFirstFrameShown(false);
                if(firstFrameLatch.getCount() > 0) {
                    firstFrameLatch.countDown();
                }
            }
        } else if (-1 != playPort) {
            boolean ok = Player.getInstance().inputData(playPort, data, size);
            // displayMode holds the frame rate the player reports, which getFrameRate returns.
            displayMode = Player.getInstance().getCurrentFrameRate(playPort);
            // A rejected chunk is only logged and then dropped; it is not retried.
            if (!ok) {
                LogHelper.warn("BaseLiveViewPC", "iDataType = " + dataType + ", iDataSize = " + size + ", mPlayPort = " + playPort);
                LogHelper.debug("BaseLiveViewPC", "player input data failed : " + Player.getInstance().getLastError(playPort) + "PlayPort= " + playPort);
            }
        }
    }

    @Override
    public synchronized boolean pause2() {
        return false;
    }

    @Override
    public synchronized void setDisplayCallback(PlaybackController.FinishCallback callback) {
    }

    @Override
    public synchronized void setProgressCallback(PlaybackController.ProgressCallback callback) {
    }

    @Override
    public void setEndCallback(PlaybackController.EndCallback callback) {
    }

    @Override
    public synchronized boolean resume() {
        return false;
    }

    @Override
    public synchronized boolean seek(long pos) {
        return false;
    }

    @Override
    public synchronized long getDuration() {
        return 0;
    }

    @Override
    public synchronized int getPlayedTime2() {
        return 0;
    }

    @Override
    public int getFrameRate() {
        return displayMode;
    }
}
