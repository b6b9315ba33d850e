/*
 * Plays back a recorded time range through the Ezviz StreamLoader and feeds its data into the
 * PlayM4 player held by the base class. The constructor's startPlaying turns the session's
 * parameters into an InitParam, builds the tick listener and creates the loader with this object
 * as its listener. start4 starts the loader and waits for the first frame; loader callbacks then
 * pass data through onStreamData, report errors through onMessage and signal the end through
 * onData. Pausing stops the loader and resume restarts it from lastTimestamp, the position the
 * tick last saw, while a debug-only periodic task pauses playback after too many runs.
 */
package hik.pm.liveview;

import android.text.TextUtils;

import com.ezviz.stream.InitParam;
import com.videogo.util.LocalInfo;

import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.error.ErrorCodeTable;
import hik.pm.logging.LogConfig;
import hik.pm.logging.LogHelper;
import hik.pm.logging.TickDispatcher;
import hik.pm.player.session.PlaySessionBase;
import hik.pm.player.session.RangedPlaybackSession;
import hik.pm.player.session.model.EzvizStunInfo;
import hik.pm.player.session.model.PlayParams;
import hik.pm.player.session.model.TargetInfo;
import hik.pm.service.playersdk.PlayerSdkError;
import hik.pm.service.ezviz.error.EzvizSdkErrorTable;
import hik.pm.service.ezviz.error.EzvizStreamErrorTable;
import hik.pm.service.ezviz.sdk.SdkManager;
import hik.pm.service.ezviz.stream.EzvizStreamException;
import hik.pm.service.ezviz.stream.StreamDefs;
import hik.pm.service.ezviz.stream.StreamLoader;
import hik.pm.tool.log.Log2;

public class RangedPlayerAdapter extends TimedPlayerBase implements StreamLoader.StreamLoadListener {

    /**
     * Created once in startPlaying and reused; start4, pause2, resume and stop2 start and stop it,
     * and resume also replaces its time range.
     */
    private StreamLoader streamLoader = null;

    /**
     * Played time in milliseconds from the last tick that got a value other than -1; 0 until then,
     * which resume reads as starting from the session start.
     */
    private long lastTimestamp = 0;

    /**
     * Built only when LogConfig.debugLog is set; every add or remove of it sits behind the same
     * check or a null check, so it stays null otherwise.
     */
    private PeriodicTaskRunner.PeriodicTask transponderCallback = null;
    /**
     * volatile because the periodic task thread, the worker threads, pause2 and stop2 all read or
     * reset it.
     */
    private volatile int timeoutCount = 0;

    public RangedPlayerAdapter(PlaySessionBase playParam) {
        super(playParam);
        startPlaying();
    }

    /**
     * Sets closed before the worker runs so onMessage and onData ignore further loader events;
     * stop2 runs on its own thread, outside the loader callback that called this, and
     * eventListener hears of the error after the teardown.
     */
    private void stopAsync() {
        closed = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                stop2();
                if (eventListener != null) {
                    eventListener.onError();
                }
            }
        }).start();
    }

    private void onTransponderTimeout() {
        // One count per periodic run. At PeriodicTaskRunner.timeoutTicks counts, error 70001 is
        // set, playback is paused, and the task removes itself with the count reset.
        timeoutCount++;
        LogHelper.warn("PlayBackPCEZVIZ", "mIIranspondTimerCallbackAcount:" + timeoutCount);
        if (timeoutCount >= PeriodicTaskRunner.timeoutTicks) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    lastError = EzvizSdkErrorTable.getInstance().dispatch(70001);
                    checkStreamAndStop();
                    timeoutCount = 0;
                    (PeriodicTaskRunner.getInstance()).removeTask(transponderCallback);
                }
            }).start();
        }
    }

    /**
     * Pauses instead of stopping, so resume can later restart the loader; eventListener is told
     * only when the pause succeeded. Runs on a further thread because pause2 takes playLock.
     */
    private void checkStreamAndStop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isPause = pause2();
                if (isPause) {
                    if (eventListener != null) {
                        eventListener.onError();
                    }
                }
            }
        }).start();
    }

    /**
     * Only with debug logging: result 5 resets the count and adds the periodic task, which starts
     * the timeout watch.
     */
    @Override
    public void onStatistics(int result, String statisticsData) {
        LogHelper.warn("PlayBackPCEZVIZ", "PlayBack:onStatisticsCallback : " + result + ", result : " + statisticsData);
        if (LogConfig.debugLog && (result == 5)) {
            timeoutCount = 0;
            (PeriodicTaskRunner.getInstance()).addTask(transponderCallback);
        }
    }

    /**
     * Unless running shows the stream already ended, the loader is stopped first; a loader error
     * is only logged and the player pause goes ahead. A successful pause removes the debug timeout
     * task and resets its count, so paused time is not counted. Returns false with lastError set
     * when no player port is open, the state is not PLAY, or the player pause fails.
     */
    @Override
    public boolean pause2() {
        boolean result = false;
        synchronized (playLock) {
            if ((-1 != playPort) && (BasePlayer.PlayState.PLAY == playState)) {
                if (!running) {
                    try {
                        streamLoader.stop();
                    } catch (EzvizStreamException e) {
                        String errType = e.getErrorType();
                        int errCode = e.getErrorCode();
                        if (!TextUtils.isEmpty(errType)) {
                            LogHelper.debug("PlayBackPCEZVIZ", "pause stop load stream failed , errorType = " + errType + ", errorCode = " + errCode);
                        }
                    }
                }
                boolean isPause = Player.getInstance().pause(playPort, 1);
                if (!isPause) {
                    int errCode = Player.getInstance().getLastError(playPort);
                    lastError = PlayerSdkError.getInstance().dispatch(errCode);
                } else {
                    if (LogConfig.debugLog) {
                        (PeriodicTaskRunner.getInstance()).removeTask(transponderCallback);
                        timeoutCount = 0;
                    }
                    playState = BasePlayer.PlayState.PAUSE;
                    result = true;
                }
            } else {
                lastError = ErrorCodeTable.getInstance().dispatch(1);
            }
            return result;
        }
    }

    /**
     * Every message is logged, but only type 1 with a non-zero code, while playing, open and
     * before the stream end, maps the code to lastError and stops playback asynchronously.
     */
    @Override
    public void onMessage(int type, int errCode) {
        LogHelper.warn("PlayBackPCEZVIZ", "onMessageCallBack message : " + type + ", result : " + errCode);
        if ((type == 1) && (errCode != 0) && (playState == BasePlayer.PlayState.PLAY) && (!closed) && (!running)) {
            lastError = EzvizStreamErrorTable.getInstance().dispatch(errCode);
            stopAsync();
        }
    }

    @Override
    public void onStartLoading() {

    }

    /**
     * Every chunk goes to the player first. A type 100 chunk while playing starts the end handling
     * once: running is set before the worker starts, so later such chunks skip it, pause2 and
     * resume stop touching the loader, and onMessage ignores errors. The worker stops the loader,
     * then tells the player no more data follows.
     */
    @Override
    public void onData(int type, byte[] buf, int size) {
        onStreamData(type, buf, size);
        if ((type == 100) && (playState == BasePlayer.PlayState.PLAY) && (!closed) && (!running)) {
            running = true;
            Log2.info("PlayBackPCEZVIZ", "playback load stream end, stop load stream");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        streamLoader.stop();
                    } catch (EzvizStreamException e) {
                        // ignored
                    }
                    Player.getInstance().inputData(playPort, null, -1);
                }
            }).start();
        }
    }

    /**
     * Works only from PAUSE with a player port open, under playLock. When running is true the
     * stream already ended, so only the local player is resumed and the loader is left stopped.
     */
    @Override
    public boolean resume() {
        boolean result = false;
        synchronized (playLock) {
            if ((-1 != playPort) && (BasePlayer.PlayState.PAUSE == playState)) {
                // The loader restarts from lastTimestamp (the session start time before any tick
                // stored a time) to the session end time. If it fails,
                // false is returned and the state stays PAUSE.
                if (!running) {
                    try {
                        // reload the stream from the last reported position
                        Calendar last = (0 == lastTimestamp) ? getEzvizPlaybackInfo().getStartTime() : Calendar.getInstance();
                        if (0 != lastTimestamp) {
                            last.setTimeInMillis(lastTimestamp);
                        }
                        streamLoader.setTimeRange(last, getEzvizPlaybackInfo().getEndTime());
                        streamLoader.start();
                    } catch (EzvizStreamException e) {
                        String errType = e.getErrorType();
                        int errCode = e.getErrorCode();
                        if (!TextUtils.isEmpty(errType)) {
                            lastError = new ErrorPair(errType, errCode);
                        }
                        return result;
                    }
                }
                boolean isPlay = Player.getInstance().pause(playPort, 0);
                if (!isPlay) {
                    int errCode = Player.getInstance().getLastError(playPort);
                    lastError = PlayerSdkError.getInstance().dispatch(errCode);
                } else {
                    playState = BasePlayer.PlayState.PLAY;
                    result = true;
                }
            } else {
                lastError = ErrorCodeTable.getInstance().dispatch(1);
            }
            return result;
        }
    }

    /**
     * A base start failure returns false without touching the state. A loader start that throws
     * records the error when it has a type, drops the debug timeout task and counts as failure;
     * any failed loader start sets STOP. The debug task is not added here; onStatistics adds it.
     */
    @Override
    public boolean start4() {
        boolean result = false;
        synchronized (playLock) {
            if (super.start4()) {
                try {
                    result = streamLoader.start();
                } catch (EzvizStreamException e) {
                    String errorName = e.getErrorType();
                    int errCode = e.getErrorCode();
                    if (!TextUtils.isEmpty(errorName)) {
                        LogHelper.debug("PlayBackPCEZVIZ", "stream loader start failed : errorType = " + errorName + ", errorCode = " + errCode);
                        lastError = new ErrorPair(errorName, errCode);
                    }
                    if (null != transponderCallback) {
                        PeriodicTaskRunner.getInstance().removeTask(transponderCallback);
                    }
                    result = false;
                }
                if (!result) {
                    playState = BasePlayer.PlayState.STOP;
                } else {
                    // No first frame: stop the loader, close the player and return what
                    // startSession reports.
                    result = waitForFirstFrame();
                    if (!result) {
                        try {
                            streamLoader.stop();
                        } catch (EzvizStreamException e) {
                            // ignored
                        }
                        closePlayer();
                        result = startSession(getEzvizPlaybackInfo());
                    } else {
                        // Fresh flags let the tick, onMessage and onData handlers act for this
                        // session.
                        running = false;
                        playEnded = false;
                        closed = false;
                        TickDispatcher.getInstance().addListener(tickListener);
                        playState = BasePlayer.PlayState.PLAY;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Sets STOP first so onMessage and onData stop reacting, then removes the tick listener, ends
     * pre-recording, closes the player, drops the debug timeout task and stops the loader before
     * the base class. Returns the loader stop's result, false when it throws, while the base stop2
     * runs either way.
     */
    @Override
    public boolean stop2() {
        synchronized (playLock) {
            playState = BasePlayer.PlayState.STOP;
            boolean result = true;
            if (null != tickListener) {
                TickDispatcher.getInstance().removeListener(tickListener);
                LogHelper.warn("PlayBackPCEZVIZ", "注销timerCallback");
            }
            if (recordHelper.isRecording()) {
                recordHelper.stopPreRecord(playPort);
            }
            closePlayer();
            if (LogConfig.debugLog) {
                (PeriodicTaskRunner.getInstance()).removeTask(transponderCallback);
                timeoutCount = 0;
            }
            try {
                result = streamLoader.stop();
            } catch (EzvizStreamException e) {
                String errorName = e.getErrorType();
                int errCode = e.getErrorCode();
                if (!TextUtils.isEmpty(errorName)) {
                    LogHelper.debug("PlayBackPCEZVIZ", "stream loader stop failed :  errorType = " + errorName + ", errorCode = " + errCode);
                }
                result = false;
            }
            super.stop2();
            return result;
        }
    }

    /**
     * Runs once, from the constructor. Nearly every InitParam field comes from the session's
     * PlayParams, TargetInfo and STUN info; the hardware code and the access token are read from
     * their singletons at this moment.
     */
    @Override
    protected void startPlaying() {
        PlayParams info = getEzvizPlaybackInfo().getPlayParams();
        TargetInfo params = getEzvizPlaybackInfo().getTargetInfo();
        EzvizStunInfo stunInfo = getEzvizPlaybackInfo().getStunInfo();
        InitParam initParams = new InitParam();
        initParams.iStreamSource = 2;
        if (!getEzvizPlaybackInfo().isStreamAllowed()) {
            initParams.iStreamInhibit = 4;
        } else {
            initParams.iStreamInhibit = 0;
        }
        initParams.szDevIP = info.getTextTwo();
        initParams.szDevLocalIP = info.getTextThree();
        initParams.iDevCmdPort = info.getNumberOne();
        initParams.iDevCmdLocalPort = info.getNumberTwo();
        initParams.iDevStreamPort = info.getNumberThree();
        initParams.iDevStreamLocalPort = info.getNumberFour();
        // Target stream type 1 stays 1; every other value, 0 included, becomes 2.
        int streamType = (params.getStreamType() == 1) ? 1 : 2;
        initParams.iStreamType = streamType;
        initParams.iChannelNumber = params.getChannelNo();
        initParams.szDevSerial = info.getTextFour();
        initParams.szChnlSerial = params.getLabel();
        initParams.iVoiceChannelNumber = 1;
        initParams.szHardwareCode = LocalInfo.getInstance().getHardwareCode();
        initParams.szTtsIP = info.getTextFive();
        initParams.iTtsPort = info.getNumberFive();
        initParams.szClientSession = SdkManager.getInstance().getAccessToken().getAccessToken();
        initParams.szPermanetkey = info.getMessage();
        initParams.szCasServerIP = info.getTextSix();
        initParams.iCasServerPort = info.getNumberSix();
        initParams.szStunIP = stunInfo.getStunIp();
        initParams.iStunPort = stunInfo.getStunPort();
        initParams.iClnType = 13;
        initParams.iClnIspType = 0;
        initParams.szVtmIP = info.getTextSeven();
        initParams.iVtmPort = info.getNumberSeven();
        initParams.iStreamTimeOut = 15 * 1000;

        // Stores positions only while PLAY, not closed and not ended; a -1 from getPlayedTime is
        // skipped, so lastTimestamp keeps the last valid position for resume.
        tickListener = new TickDispatcher.TickListener() {
            @Override
            public void onTick() {
                if ((BasePlayer.PlayState.PLAY == playState) && (!closed) && (!playEnded)) {
                    long currTimeMs = getPlayedTime();
                    if (-1 != currTimeMs) {
                        lastTimestamp = currTimeMs;
                        if (null != timeCallback) {
                            timeCallback.onTimeChanged(lastTimestamp);
                        }
                    }
                }
            }
        };
        if (LogConfig.debugLog) {
            transponderCallback = new PeriodicTaskRunner.PeriodicTask(){
                @Override
                public void execute() {
                    onTransponderTimeout();
                }
            };
        }
        // The loader starts with the full session range; resume replaces it with a range that
        // begins at lastTimestamp.
        streamLoader = new StreamLoader(this, StreamDefs.PlayType.PLAYBACK, initParams);
        streamLoader.setTimeRange(getEzvizPlaybackInfo().getStartTime(), getEzvizPlaybackInfo().getEndTime());
    }

    @Override
    protected PlaySessionBase getPlayView() {
        return getEzvizPlaybackInfo();
    }

    /**
     * The cast assumes the constructor got a RangedPlaybackSession; startPlaying reads it right
     * away, so another session type fails during construction.
     */
    protected RangedPlaybackSession getEzvizPlaybackInfo() {
        return (RangedPlaybackSession) super.getPlayView();
    }

}
