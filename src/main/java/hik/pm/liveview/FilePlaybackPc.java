/*
 * Plays a file named by the session's URL through the native player. start4 runs the whole start
 * sequence under playLock: it takes a port, opens the file, installs the display and end
 * callbacks, starts playback and sound, and waits briefly for the first frame. After the port is
 * taken, each failing step sets lastError, releases what was acquired so far in reverse order,
 * resets playPort to -1 and decrements openPortCount. Once playing, pause2 and resume switch
 * between PLAY and PAUSE, seek turns a time position into a frame number, and stop2 closes the
 * player under the same lock.
 */
package hik.pm.liveview;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

import hik.pm.logging.LogConfig;
import hik.pm.player.error.ErrorCodeTable;
import hik.pm.player.session.PlaySessionBase;
import hik.pm.player.session.UrlSession;
import hik.pm.player.core.record.RecordListener;
import hik.pm.service.playersdk.PlayerSdkError;

public class FilePlaybackPc extends BasePlayer {

    /**
     * Built by startPlaying, which the constructor calls, and registered during start; its
     * callback body is empty.
     */
    private PlayerCallBack.PlayerFileRefCB fileRefCallback = null;

    public FilePlaybackPc(PlaySessionBase playView) {
        super(playView);
        startPlaying();
    }

    /**
     * Returns the file's total frame count, or -1 when no port is open or the state is STOP or
     * START. On an SDK failure it also returns -1 and sets lastError; seek uses the result.
     */
    private int usesCustomSurface() {
        int ctx;
        if (-1 == playPort || PlayState.STOP == playState || PlayState.START == playState) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            ctx = -1;
            return ctx;
        }

        ctx = Player.getInstance().getFileTotalFrames(playPort);
        if (-1 == ctx) {
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
        }
        return ctx;
    }

    /**
     * Runs the full start sequence and returns true only when the state reaches PLAY, or when the
     * single retry succeeds.
     */
    private boolean isNotPlaying() {
        boolean ok = false;

        // initCallbacks only casts the session, so a session that is not a UrlSession throws
        // ClassCastException here.
        UrlSession playView = initCallbacks();

        if (!waitForSurface()) {
            lastError = ErrorCodeTable.getInstance().dispatch(2);
            return ok;
        }

        // An open port means start ran twice without a stop; the call fails instead of taking a
        // second port.
        if (-1 != playPort) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return ok;
        }
        // While the state is START, getDuration, getPlayedTime2 and seek refuse to run.
        playState = PlayState.START;

        // Registers this player for surface holder events; the same holder is later passed to play
        // as the render target.
        playView.getHolder().addCallback(this);

        playPort = Player.getInstance().getPort();
        setBufferSize(1);
        if (LogConfig.verboseLog)
            Player.getInstance().setIVSDrawFunCallback(playPort, ivsDrawCallback);
        if (-1 == playPort) {
            playState = PlayState.STOP;
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            return ok;
        }

        // Counts ports held by this player; every later failure path frees the port and then
        // decrements this count.
        ++openPortCount;

        if (!Player.getInstance().setFileRefCB(playPort, fileRefCallback)) {
            playState = PlayState.STOP;
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            Player.getInstance().freePort(playPort);
            playPort = -1;
            --openPortCount;
            return ok;
        }

        if (!Player.getInstance().openFile(playPort, playView.getUrl())) {
            playState = PlayState.STOP;
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            Player.getInstance().freePort(playPort);
            playPort = -1;
            --openPortCount;
            return ok;
        }
        // The frame rate is known once the file is open.
        displayMode = Player.getInstance().getCurrentFrameRate(playPort);

        // Passes the SOFT decode code, which selects software decoding.
        int ctx = LogConfig.DecodeType.SOFT.getCode();
        Player.getInstance().setHardDecode(playPort, ctx);

        Player.getInstance().skipErrorData(playPort, 0);

        // From here on the file is open, so failure paths call closeFile before freePort.
        if (!Player.getInstance().setDisplayCB(playPort, displayCallback)) {
            playState = PlayState.STOP;
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            Player.getInstance().closeFile(playPort);
            Player.getInstance().freePort(playPort);
            playPort = -1;
            --openPortCount;
            return ok;
        }

        if (!Player.getInstance().syncToAudio(playPort, 0)) {
            playState = PlayState.STOP;
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            Player.getInstance().closeFile(playPort);
            Player.getInstance().freePort(playPort);
            playPort = -1;
            --openPortCount;
            return ok;
        }

        // After play succeeds, later failure paths also call stop before closing the file.
        if (!Player.getInstance().play(playPort, playView.getHolder())) {
            playState = PlayState.STOP;
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            Player.getInstance().closeFile(playPort);
            Player.getInstance().freePort(playPort);
            playPort = -1;
            --openPortCount;
            return ok;
        }

        if (!playSound2()) {
            playState = PlayState.STOP;
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            Player.getInstance().stop(playPort);
            Player.getInstance().closeFile(playPort);
            Player.getInstance().freePort(playPort);
            playPort = -1;
            --openPortCount;
            return ok;
        }

        if (!Player.getInstance().setFileEndCB(playPort, playEndCallback)) {
            playState = PlayState.STOP;
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            Player.getInstance().stop(playPort);
            Player.getInstance().closeFile(playPort);
            Player.getInstance().freePort(playPort);
            playPort = -1;
            --openPortCount;
            return ok;
        }

        // If no first frame arrives in the short wait, everything is released. When the session's
        // ready flag is set, it is cleared and start4 runs once more, and this call returns that
        // result. Clearing the flag first means a second timeout ends in failure instead of
        // another retry.
        if (!waitForFirstFrameShort()) {
            Player.getInstance().stop(playPort);
            Player.getInstance().closeFile(playPort);
            Player.getInstance().freePort(playPort);
            playPort = -1;
            --openPortCount;
            // Retry once if the session allows it
            if (playView.isReady()) {
                playView.setReady(false);
                ok = start4();
            } else {
                // With no retry allowed, the start fails with code 4 and the state goes to STOP.
                lastError = ErrorCodeTable.getInstance().dispatch(4);
                playState = PlayState.STOP;
                return ok;
            }
            return ok;
        }

        playState = PlayState.PLAY;

        ok = true;
        return ok;
    }

    @Override
    public void setProgressCallback(PlaybackController.ProgressCallback callback) {

    }

    @Override
    public void setEndCallback(PlaybackController.EndCallback callback) {
    }

    @Override
    public void setSegmentListener(RecordListener.SegmentListener listener) {
    }

    @Override
    public boolean pause2() {
        // Only valid from PLAY. pause(port, 1) pauses, and the state becomes PAUSE only when the
        // player accepts it.
        boolean ok = false;
        if (-1 == playPort || PlayState.PLAY != playState) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return ok;
        }

        if (!Player.getInstance().pause(playPort, 1)) {
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            return ok;
        }
        playState = PlayState.PAUSE;

        ok = true;
        return ok;
    }

    @Override
    public boolean setRegion(int type, int channel) {
        return false;
    }

    @Override
    public boolean seek(long position) {
        // Maps time to a frame by proportion: duration 60000, 1500 total frames and position 30000
        // give a rate of 0.5 and frame 750. The position is read in the same units as getDuration.
        boolean ok = false;
        if (-1 == playPort || PlayState.STOP == playState || PlayState.START == playState) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return ok;
        }

        long duration = getDuration();
        // A duration of 0, or -1 on error, gives no usable ratio, so seek fails.
        if (duration <= 0)
            return ok;

        int totalFrame = usesCustomSurface();
        double rate = (double) position / duration;
        int frame = (int) (totalFrame * rate);
        // A position equal to the duration lands on totalFrame. The loop then tries up to 30
        // frames counting down and stops early at 0; for 1500 frames it tries 1500 down to 1471
        // and returns true on the first one the player accepts.
        if (frame == totalFrame) {
            // Seeking to the very end: step back until a frame can be set
            for (int i = 0; i < 30; i++, frame--) {
                if (frame <= 0) {
                    break;
                }
                if (Player.getInstance().setCurrentFrameNum(playPort, frame)) {
                    return true;
                }
            }
            return ok;
        }
        if (!Player.getInstance().setCurrentFrameNum(playPort, frame)) {
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            return ok;
        }

        ok = true;
        return ok;
    }

    @Override
    public boolean setProperty(String param, String value) {
        return false;
    }

    @Override
    public boolean setZoom(boolean normal, int x, int y) {
        return false;
    }

    @Override
    public boolean resume() {
        // Only valid from PAUSE; pause(port, 0) resumes playback.
        boolean ok = false;
        if (-1 == playPort || PlayState.PAUSE != playState) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return ok;
        }

        if (!Player.getInstance().pause(playPort, 0)) {
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
            return ok;
        }
        playState = PlayState.PLAY;

        ok = true;
        return ok;
    }

    @Override
    public long getDuration() {
        // Returns getFileTime, or -1 when no port is open or the state is STOP or START, setting
        // lastError in both cases.
        long ctx;
        if (-1 == playPort || PlayState.STOP == playState || PlayState.START == playState) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            ctx = -1;
            return ctx;
        }

        ctx = Player.getInstance().getFileTime(playPort);
        if (-1 == ctx) {
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
        }

        return ctx;
    }

    @Override
    public int getPlayedTime2() {
        // Same guard and -1 convention as getDuration, applied to the played time.
        int ctx;
        if (-1 == playPort || PlayState.STOP == playState || PlayState.START == playState) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            ctx = -1;
            return ctx;
        }

        ctx = Player.getInstance().getPlayedTime(playPort);
        if (-1 == ctx) {
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
        }
        return ctx;
    }

    @Override
    public int getFrameRate() {
        return displayMode;
    }

    @Override
    public boolean start4() {
        // playLock keeps a start from overlapping stop2; the retry inside the start re-enters this
        // lock on the same thread.
        synchronized (playLock) {
            return isNotPlaying();
        }
    }

    @Override
    public boolean stop2() {
        synchronized (playLock) {
            // STOP is set before closePlayer runs, so getters that check the state already refuse.
            // closePlayer is skipped when no port is open.
            playState = PlayState.STOP;
            if (playPort >= 0)
                closePlayer();
            return super.stop2();
        }
    }

    @Override
    public boolean playSound2() {
        // A playSound failure is only recorded in lastError; the method still marks audio on and
        // returns true.
        if (!Player.getInstance().playSound(playPort)) {
            int code = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(code);
        }
        audioOn = true;
        return true;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    protected void startPlaying() {
        fileRefCallback = new PlayerCallBack.PlayerFileRefCB() {
            @Override
            public void onFileRefDone(int i) {

            }
        };
    }

    @Override
    protected PlaySessionBase getPlayView() {
        // getPlayView and initCallbacks both return the base session cast to UrlSession.
        return initCallbacks();
    }

    protected UrlSession initCallbacks() {
        return (UrlSession) super.getPlayView();
    }
}
