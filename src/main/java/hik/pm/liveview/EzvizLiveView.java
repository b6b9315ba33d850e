/*
 * Plays a live stream that a StreamLoader pulls, using connection parameters built from the replay
 * session, and sends each data chunk through onData into the base class's onStreamData.
 * startPlaying, run from the constructor, builds the loader and two watchdog callbacks. start4
 * starts the loader under playLock and waits for the first frame, and stop2 tears everything down
 * under the same lock. The reconnecting flag and noStreamCount are shared by the tick callback,
 * onMessage and reconnect, which run on different threads. A reconnect thread is started only
 * while that flag is clear.
 */
package hik.pm.liveview;

import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.ezviz.stream.InitParam;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;

import org.MediaPlayer.PlayM4.Player;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.error.ErrorCodeTable;
import hik.pm.logging.LogConfig;
import hik.pm.logging.LogHelper;
import hik.pm.player.session.PlaySessionBase;
import hik.pm.player.session.ReplaySession;
import hik.pm.player.session.model.EzvizStunInfo;
import hik.pm.player.session.model.PlayParams;
import hik.pm.player.session.model.TargetInfo;
import hik.pm.player.core.record.StreamSaver;
import hik.pm.service.ezviz.sdk.SdkManager;
import hik.pm.service.ezviz.stream.EzvizStreamException;
import hik.pm.service.ezviz.stream.StreamDefs;
import hik.pm.service.ezviz.stream.StreamLoader;

/**
 * Live view fed by a StreamLoader. Two watchdogs run on it: no-stream ticks from
 * StreamCallbackManager trigger a reconnect, and with debug logging a periodic task stops playback
 * once its tick count reaches PeriodicTaskRunner.timeoutTicks.
 */
public class EzvizLiveView extends BaseLiveViewPc implements StreamLoader.StreamLoadListener {
    /**
     * Created once in startPlaying and reused by every start4, stop2 and reconnect; it calls back
     * into onData, onMessage, onStatistics and onStartLoading.
     */
    private StreamLoader ezvizStreamLoader = null;
    /**
     * Registered with StreamCallbackManager only after a first frame in start4, and removed in
     * stop2; each onTick counts as one tick without data.
     */
    private StreamCallbackManager.StreamCallback streamCallback = null;
    /**
     * Set before a reconnect thread starts and cleared only inside reconnect, so isNotPlaying and
     * onMessage do not start a second thread while one is pending; it also holds back the timeout
     * stop in onTranspondTimer.
     */
    private volatile boolean reconnecting = false;
    private boolean hasStarted = false;
    /**
     * Raised once per tick, and reset by every stream chunk and after each reconnect, so it counts
     * consecutive ticks with no data.
     */
    private volatile int noStreamCount = 0;
    /**
     * Created only when LogConfig.debugLog is on, and null otherwise.
     */
    private PeriodicTaskRunner.PeriodicTask statisticsCallback = null;
    /**
     * Counts periodic-task ticks since the last timeout stop; stream data does not reset it.
     */
    private volatile int transpondTimerCount = 0; // onTranspondTimerCount

    private StreamSaver frameBuffer = new StreamSaver();

    public EzvizLiveView(PlaySessionBase playView) {
        // The loader and callbacks exist only after startPlaying, and start4 depends on them.
        super(playView);
        startPlaying();
    }

    // Stops playback once the timer has fired often enough while no reconnect is running.
    private void onTranspondTimer() {
        ++transpondTimerCount;
        LogHelper.warn("LiveViewPCEZVIZ", "mIIranspondTimerCallbackAcount:" + transpondTimerCount);
        // While a reconnect is pending the count is kept, so the stop fires on the first tick
        // after reconnect clears the flag; resetting to 0 means the next stop needs another full
        // timeoutTicks run.
        if (transpondTimerCount >= PeriodicTaskRunner.timeoutTicks) {
            if (!reconnecting) {
                transpondTimerCount = 0;
                // The stop runs on its own thread because stop2 waits for playLock, which
                // reconnect and start4 can hold for a long time.
                new Thread(new Runnable() {
                    @Override public void run() {
                        // Detaches the surface from playPort first; a failure is only logged and
                        // the stop goes ahead.
                        if (!Player.getInstance().setVideoWindow(playPort, 0, (SurfaceHolder) null)) {
                            LogHelper.error("LiveViewPCEZVIZ",
                                    "LiveViewPCEZVIZ",
                                    new Throwable("player release video window failed!"));
                        }
                        // Listeners are told and the task is removed only after stop2 succeeds; on
                        // failure the task stays registered and keeps ticking.
                        if (stop2()) {
                            stopEzvizPlayAuto();
                            PeriodicTaskRunner.getInstance().removeTask(statisticsCallback);
                        } else {
                            LogHelper.warn("LiveViewPCEZVIZ", "Stop 失败");
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Stops nothing itself: it reports error 5901 to the frame listener, if one is set, and
     * returns true.
     */
    private boolean stopEzvizPlayAuto() {
        LogHelper.warn("LiveViewPCEZVIZ", "Stop Ezviz Play Auto");
        if (frameListener != null) {
            frameListener.notifyError(5901);
        }
        return true;
    }

    // Counts ticks without stream data and reconnects once the threshold is reached.
    private void isNotPlaying() {
        // Example: with a maxCount of N, the Nth tick without data sets reconnecting and starts
        // the thread; later ticks only raise the count until reconnect sets it back to 0.
        ++noStreamCount;
        if (noStreamCount >= StreamCallbackManager.maxCount) {
            if (!reconnecting) {
                reconnecting = true;
                // reconnect takes playLock, so it runs off the tick thread.
                new Thread(new Runnable() {
                    @Override public void run() {
                        LogHelper.error("LiveViewPCEZVIZ", "receive no stream data");
                        reconnect();
                    }
                }).start();
            }
        }
    }

    /**
     * Restarts the loader under playLock and returns whether the new start succeeded; both
     * branches clear noStreamCount and reconnecting.
     */
    private boolean reconnect() {
        boolean result = false;
        LogUtil.i("LiveViewPCEZVIZ", "reconnect");
        synchronized (playLock) {
            // If stop2 ran while this reconnect was queued, the loader stays stopped and only the
            // counters are cleared.
            if (playState == PlayState.STOP) {
                noStreamCount = 0;
                reconnecting = false;
            } else {
                try {
                    ezvizStreamLoader.stop();
                } catch (EzvizStreamException e) {
                    // a failed stop does not prevent the restart below
                }
                try {
                    result = ezvizStreamLoader.start();
                } catch (EzvizStreamException e) {
                    String errorType = e.getErrorType();
                    int errorCode = e.getErrorCode();
                    // lastError changes only when the exception carries an error type; otherwise
                    // the failure is silent apart from the false result.
                    if (!TextUtils.isEmpty(errorType)) {
                        lastError = new ErrorPair(errorType, errorCode);
                        LogHelper.error("LiveViewPCEZVIZ", e.getMessage());
                    }
                }
                // The counters are cleared even after a failed start, so a dead stream needs
                // another full maxCount of ticks before the next attempt.
                noStreamCount = 0;
                reconnecting = false;
            }
            return result;
        }
    }

    private void resetNoStreamCount() {
        noStreamCount = 0;
    }

    /**
     * Type 1 registers the periodic timeout task, and only with debugLog on; other types are only
     * logged.
     */
    @Override public void onStatistics(int type, String result) {
        LogHelper.warn("LiveViewPCEZVIZ", "LiveView:onStatisticsCallback : " + type + ", result : " + result);
        if (LogConfig.debugLog) {
            if (type == 1) {
                PeriodicTaskRunner.getInstance().addTask(statisticsCallback);
            }
        }
    }

    @Override protected void onStreamData(int type, byte[] data, int length) {
        // Any chunk shows that data is flowing, so the no-stream count starts again before the
        // data reaches the base class.
        resetNoStreamCount();
        super.onStreamData(type, data, length);
    }

    /**
     * Works only with an open player port and a state that is neither STOP nor START; otherwise
     * lastError comes from ErrorCodeTable code 1 and false is returned. mode and zoom go to
     * ptzControlLegacy with the session's params and target.
     */
    @Override public boolean setRegion(int mode, int zoom) {
        boolean result = false;
        if (-1 != playPort
                && PlayState.STOP != playState &&
                PlayState.START != playState) {
            PlayParams playParams = getReplaySession().getPlayParams();
            TargetInfo targetInfo = getReplaySession().getTargetInfo();
            if (!ptzControl.ptzControlLegacy(playParams, targetInfo, mode, zoom)) {
                lastError = ptzControl.getError();
            } else {
                result = true;
            }
        } else {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
        }
        return result;
    }

    /**
     * Uses the same state check as setRegion; enlarge and the x, y point go to ptzControlEzviz,
     * and its error becomes lastError on failure.
     */
    @Override public boolean setZoom(boolean enlarge, int x, int y) {
        boolean result;
        if (-1 != playPort
                && PlayState.STOP != playState &&
                PlayState.START != playState) {
            PlayParams playParams = getReplaySession().getPlayParams();
            TargetInfo targetInfo = getReplaySession().getTargetInfo();
            if (!ptzControl.ptzControlEzviz(playParams, targetInfo, enlarge, x, y)) {
                lastError = ptzControl.getError();
                result = false;
            } else {
                result = true;
            }
        } else {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            result = false;
        }
        return result;
    }

    @Override public void onStartLoading() {

    }

    /**
     * Loader data goes through the override above, so it also resets the no-stream count.
     */
    @Override public void onData(int type, byte[] data, int length) {
        onStreamData(type, data, length);
    }

    /**
     * Message 1 with a positive param while in PLAY starts a reconnect thread unless one is
     * pending; every other message is only logged.
     */
    @Override public void onMessage(int cmd, int param) {
        LogHelper.warn("LiveViewPCEZVIZ", "onMessageCallBack message : " + cmd + ", result : " + param);
        switch (cmd) {
            case 1:
                if (param > 0) {
                    if (playState == PlayState.PLAY) {
                        if (!reconnecting) {
                            reconnecting = true;
                            new Thread(new Runnable() {
                                @Override public void run() {
                                    reconnect();
                                }
                            }).start();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * After the base start, the loader is started. If no first frame arrives, the loader and
     * player are closed and the result of a fresh startSession is returned. The no-stream watchdog
     * is registered only after a first frame, so ticks cannot trigger a reconnect during the wait.
     */
    @Override public boolean start4() {
        boolean result = false;
        synchronized (playLock) {
            if (super.start4()) {
                try {
                    ezvizStreamLoader.start();
                } catch (EzvizStreamException e) {
                    String errorType = e.getErrorType();
                    int errorCode = e.getErrorCode();
                    if (!TextUtils.isEmpty(errorType)) {
                        LogHelper.error("LiveViewPCEZVIZ", "stream loader start failed : errorType = " + errorType + ", errorCode = " + errorCode);
                        lastError = new ErrorPair(errorType, errorCode);
                    }
                    // On a start exception the state goes to STOP and the statistics task is
                    // removed; start4 returns false. lastError is set only if the exception has
                    // an error type.
                    playState = PlayState.STOP;
                    if (statisticsCallback != null) {
                        PeriodicTaskRunner.getInstance().removeTask(statisticsCallback);
                    }
                    return result;
                }
                // The wait blocks while playLock is held, so stop2 and reconnect wait behind it.
                if (!waitForFirstFrame()) {
                    try {
                        LogHelper.error("LiveViewPCEZVIZ", "取流成功后15s播放库没有触发回调，主动关闭取流");
                        ezvizStreamLoader.stop();
                    } catch (EzvizStreamException e) {
                        // the session is restarted below either way
                    }
                    closePlayer();
                    result = startSession(getReplaySession());
                } else {
                    StreamCallbackManager.getInstance().addListener(streamCallback);
                    playState = PlayState.PLAY;
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * The state goes to STOP first so that a reconnect queued on playLock sees it and skips the
     * restart. Recording stops before closePlayer while playPort is still open. The method returns
     * the loader's stop result, which is false when the stop throws, and the base stop2 runs
     * either way.
     */
    @Override public boolean stop2() {
        synchronized (playLock) {
            LogHelper.warn("LiveViewPCEZVIZ", "EzivzLiveViewStop");
            playState = PlayState.STOP;
            if (recordHelper.isRecording()) {
                recordHelper.stopPreRecord(playPort);
            }
            closePlayer();
            StreamCallbackManager.getInstance().removeListener(streamCallback);
            if (LogConfig.debugLog) {
                PeriodicTaskRunner.getInstance().removeTask(statisticsCallback);
            }
            boolean result = false;
            try {
                result = ezvizStreamLoader.stop();
            } catch (EzvizStreamException e) {
                String errorType = e.getErrorType();
                int errorCode = e.getErrorCode();
                if (!TextUtils.isEmpty(errorType)) {
                    LogHelper.error("LiveViewPCEZVIZ", "stream loader stop failed : errorType = " + errorType + ", errorCode = " + errorCode);
                }
            }
            super.stop2();
            return result;
        }
    }

    @Override
    protected void startPlaying() {
        // Builds the loader's InitParam from the replay session. Device, server and VTM addresses
        // and ports come from PlayParams' numbered text and number fields, STUN from the session's
        // stun info, and the client session from SdkManager's access token. Streaming is inhibited
        // with 4 when the session disallows it.
        PlayParams playParams = getReplaySession().getPlayParams();
        TargetInfo targetInfo = getReplaySession().getTargetInfo();
        EzvizStunInfo stunParam = getReplaySession().getStunInfo();

        InitParam ezvizInfo = new InitParam();
        ezvizInfo.iStreamSource = 0;
        if (getReplaySession().isStreamAllowed()) {
            ezvizInfo.iStreamInhibit = 0;
        } else {
            ezvizInfo.iStreamInhibit = 4;
        }
        ezvizInfo.szDevIP = playParams.getTextTwo();
        ezvizInfo.szDevLocalIP = playParams.getTextThree();
        ezvizInfo.iDevCmdPort = playParams.getNumberOne();
        ezvizInfo.iDevCmdLocalPort = playParams.getNumberTwo();
        ezvizInfo.iDevStreamPort = playParams.getNumberThree();
        ezvizInfo.iDevStreamLocalPort = playParams.getNumberFour();
        // Target stream type 1 maps to 1, and any other value maps to 2.
        ezvizInfo.iStreamType = (targetInfo.getStreamType() != 1) ? 2 : 1;
        ezvizInfo.iChannelNumber = targetInfo.getChannelNo();
        ezvizInfo.szDevSerial = playParams.getTextFour();
        ezvizInfo.szChnlSerial = targetInfo.getLabel();
        ezvizInfo.szHardwareCode = LocalInfo.getInstance().getHardwareCode();

        ezvizInfo.szTtsIP = playParams.getTextFive();
        ezvizInfo.iTtsPort = playParams.getNumberFive();
        ezvizInfo.szClientSession = SdkManager.getInstance().getAccessToken().getAccessToken();
        ezvizInfo.szPermanetkey = playParams.getMessage();

        ezvizInfo.szCasServerIP = playParams.getTextSix();
        ezvizInfo.iCasServerPort = playParams.getNumberSix();
        ezvizInfo.szStunIP = stunParam.getStunIp();
        ezvizInfo.iStunPort = stunParam.getStunPort();
        ezvizInfo.iClnType = 13;
        ezvizInfo.iClnIspType = 0;
        ezvizInfo.szVtmIP = playParams.getTextSeven();
        ezvizInfo.iVtmPort = playParams.getNumberSeven();
        ezvizInfo.iStreamTimeOut = 15000;

        // Both watchdog callbacks are only created here; start4 and onStatistics register them.
        streamCallback = new StreamCallbackManager.StreamCallback() {
            @Override public void onTick() {
                isNotPlaying();
            }
        };

        if (LogConfig.debugLog) {
            statisticsCallback = new PeriodicTaskRunner.PeriodicTask() {
                @Override public void execute() {
                    onTranspondTimer();
                }
            };
        }
        ezvizStreamLoader = new StreamLoader(this, StreamDefs.PlayType.REALPLAY, ezvizInfo);
    }

    /**
     * Both getters return the same session cast to ReplaySession, so any other session type throws
     * ClassCastException here.
     */
    @Override
    protected PlaySessionBase getPlayView() {
        return getReplaySession();
    }

    protected ReplaySession getReplaySession() {
        return (ReplaySession) super.getPlayView();
    }
}
