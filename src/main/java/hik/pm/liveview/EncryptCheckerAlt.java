/*
 * Plays back a recorded time range from a device through the HCNetSDK and feeds the received
 * stream into the PlayM4 player held by the base class. The constructor builds three callbacks in
 * startPlaying. start4 then opens a playback handle (renderPort) for the session's channel and
 * times, registers the data callback, optionally asks for a converted compression, starts the
 * device playback and waits for the first frame. Device data reaches the player through
 * onStreamData, while a tick listener polls the device position and reports played time. The flags
 * closed, running and playEnded gate the tick, exception and encrypt handlers, and stop2 undoes
 * what start4 registered.
 */
package hik.pm.liveview;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;

import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

import hik.pm.player.error.ErrorCodeTable;
import hik.pm.logging.LogHelper;
import hik.pm.logging.SdLogWriter;
import hik.pm.logging.TickDispatcher;
import hik.pm.player.session.PlaySessionBase;
import hik.pm.player.session.TimeRangeSession;
import hik.pm.player.session.model.CodedStatus;
import hik.pm.player.session.model.IndexedTarget;
import hik.pm.player.session.model.PlaybackMode;
import hik.pm.service.hcnet.HcNetErrorMessages;
import hik.pm.service.hcnet.HcNetExceptionDispatcher;
import hik.pm.service.playersdk.PlayerSdkError;

public class EncryptCheckerAlt extends TimedPlayerBase {
    /**
     * Created in startPlaying, which the constructor runs, and handed to
     * NET_DVR_SetPlayDataCallBack in start4, so it is set before any start.
     */
    private PlaybackCallBack playbackCallBack = null;

    /**
     * Counts encrypt callbacks reporting key 0 since the last start4; only the one that brings it
     * to 1 stops playback, so each start reports the failure once.
     */
    private int encryptCount = 0;

    /**
     * Acts only while playing, not yet closed and before the end of data was detected (running
     * still false), and only when the event's code equals the session's status code or its port
     * equals renderPort. Setting closed before the worker starts makes it one-shot until start4
     * clears closed again.
     */
    private HcNetExceptionDispatcher.ChannelExceptionListener exceptionListener = new HcNetExceptionDispatcher.ChannelExceptionListener() {
        @Override
        public void onChannelException(int errCode, int port) {
            if ((!closed) && (!running)) {
                if ((playState == BasePlayer.PlayState.PLAY) && ((getPlaybackInfo().getStatusDetail().getCode() == errCode) || (renderPort == port))) {
                    LogHelper.warn("PlayBackPC4500", "playback exception");
                    closed = true;
                    // stop2 takes playLock, so it runs on its own thread instead of the dispatcher
                    // thread that delivered the exception; eventListener hears of the error after
                    // the handle and player are released.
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
            }
        }
    };

    public EncryptCheckerAlt(PlaySessionBase playParam) {
        super(playParam);
        startPlaying();
    }

    /**
     * Copies the fields in the calendar's own time zone; Calendar months start at 0, so March
     * (MONTH 2) becomes dwMonth 3.
     */
    private NET_DVR_TIME toNetDvrTime(Calendar calendar) {
        NET_DVR_TIME netDvrTime = new NET_DVR_TIME();
        netDvrTime.dwYear = calendar.get(Calendar.YEAR);
        netDvrTime.dwMonth = calendar.get(Calendar.MONTH) + 1;
        netDvrTime.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        netDvrTime.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        netDvrTime.dwMinute = calendar.get(Calendar.MINUTE);
        netDvrTime.dwSecond = calendar.get(Calendar.SECOND);
        return netDvrTime;
    }

    /**
     * Polled by the tick listener while running is false. Setting running first keeps the
     * end-of-data input to a single call, because the tick stops polling, and makes pause2 and
     * resume skip the device controls once the device has nothing more to send.
     */
    private void stopOnEnd() {
        HCNetSDK sdk = HCNetSDK.getInstance();
        int pos = sdk.NET_DVR_GetPlayBackPos(renderPort);
        // 100 means the device has sent the whole range; tell the player the stream is over
        if (pos == 100) {
            running = true;
            Player.getInstance().inputData(playPort, null, -1);
        }
    }

    /**
     * Pauses the local player first, then the device playback unless running shows the device
     * already sent the whole range. Returns false with lastError set when no player port is open,
     * the state is not PLAY, or a pause call fails; the state turns PAUSE only on success.
     */
    @Override
    public boolean pause2() {
        boolean result = false;
        if ((-1 != playPort) && (BasePlayer.PlayState.PLAY == playState)) {
            boolean isPause = Player.getInstance().pause(playPort, 1);
            if (!isPause) {
                int errCode = Player.getInstance().getLastError(playPort);
                lastError = PlayerSdkError.getInstance().dispatch(errCode);
            } else if (running) {
                playState = BasePlayer.PlayState.PAUSE;
                result = true;
            } else {
                // 3: pause the device playback
                result = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(renderPort, 3, null, 0, null);
                if (result) {
                    playState = BasePlayer.PlayState.PAUSE;
                } else {
                    int errCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    lastError = HcNetErrorMessages.getInstance().dispatch(errCode);
                }
            }
        } else {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
        }
        return result;
    }


    /**
     * Stores the mode on the session under playLock, so it cannot change while start4 reads it; a
     * null mode passes false as the first argument. Always returns true.
     */
    public boolean setDataConfig(PlaybackMode mode) {
        synchronized (playLock) {
            getPlaybackInfo().setPlaybackState(mode != null, mode);
            return true;
        }
    }

    /**
     * Mirror of pause2: resumes the local player, then the device unless running is true, and sets
     * PLAY only when every needed call succeeded.
     */
    @Override
    public boolean resume() {
        boolean result = false;
        if ((-1 != playPort) && (BasePlayer.PlayState.PAUSE == playState)) {
            boolean isPlay = Player.getInstance().pause(playPort, 0);
            if (!isPlay) {
                int errCode = Player.getInstance().getLastError(playPort);
                lastError = PlayerSdkError.getInstance().dispatch(errCode);
            } else if (running) {
                playState = BasePlayer.PlayState.PLAY;
                result = true;
            } else {
                // 4: resume the device playback
                result = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(renderPort, 4, null, 0, null);
                if (result) {
                    playState = BasePlayer.PlayState.PLAY;
                } else {
                    int errCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    lastError = HcNetErrorMessages.getInstance().dispatch(errCode);
                }
            }
        } else {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
        }
        return result;
    }

    /**
     * Holds playLock for the whole setup, including the first-frame wait, so pause, resume, stop
     * and setDataConfig wait for it. Each failure after a handle is obtained stops the device
     * playback and resets renderPort to -1, the value stop2 checks before stopping a handle.
     */
    @Override
    public boolean start4() {
        boolean result = true;
        synchronized (playLock) {
            // Reset before the base start so an encrypt callback during this new start can report
            // again.
            encryptCount = 0;
            result = super.start4();
            if (result) {
                TimeRangeSession info = getPlaybackInfo();
                CodedStatus nvr = info.getStatusDetail();
                IndexedTarget channel = info.getTargetDetail();
                NET_DVR_TIME startTime = toNetDvrTime(info.getStartTime());
                NET_DVR_TIME endTime = toNetDvrTime(info.getEndTime());
                // Opens the device playback for the channel between the session's start and end
                // times; -1 means the SDK refused, so there is no handle to release.
                renderPort = HCNetSDK.getInstance().NET_DVR_PlayBackByTime(nvr.getCode(), channel.getChannelNo(), startTime, endTime);
                if (-1 == renderPort) {
                    playState = BasePlayer.PlayState.STOP;
                    int errCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    lastError = HcNetErrorMessages.getInstance().dispatch(errCode);
                    return false;
                }
                boolean setCallback = HCNetSDK.getInstance().NET_DVR_SetPlayDataCallBack(renderPort, playbackCallBack);
                if (!setCallback) {
                    playState = BasePlayer.PlayState.STOP;
                    int errCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    lastError = HcNetErrorMessages.getInstance().dispatch(errCode);
                    HCNetSDK.getInstance().NET_DVR_StopPlayBack(renderPort);
                    renderPort = -1;
                    return false;
                }
                // A locked session must carry a mode; without one the start fails before the
                // device begins sending.
                if (info.isLocked()) {
                    PlaybackMode mode = info.getMode();
                    if (mode == null) {
                        playState = BasePlayer.PlayState.STOP;
                        int errCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                        lastError = HcNetErrorMessages.getInstance().dispatch(errCode);
                        HCNetSDK.getInstance().NET_DVR_StopPlayBack(renderPort);
                        renderPort = -1;
                        return false;
                    }
                    NET_DVR_COMPRESSION_INFO_V30 compression = new NET_DVR_COMPRESSION_INFO_V30();
                    // byteValue keeps only the low 8 bits, so a resolution of 300 would become 44.
                    byte byResolution = Integer.valueOf(mode.getResolution()).byteValue();
                    int dwFrameRate = mode.getFrameRate();
                    int dwBitrate = mode.getBitrate();
                    compression.byResolution = byResolution;
                    compression.dwVideoFrameRate = dwFrameRate;
                    compression.dwVideoBitrate = dwBitrate;

                    // 33: convert the playback stream to the given compression
                    setCallback = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V50(renderPort, 33, compression,null);
                    if (!setCallback) {
                        playState = BasePlayer.PlayState.STOP;
                        int errCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                        lastError = HcNetErrorMessages.getInstance().dispatch(errCode);
                        HCNetSDK.getInstance().NET_DVR_StopPlayBack(renderPort);
                        renderPort = -1;
                        return false;
                    }
                }
                // 1: start the device playback
                result = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(renderPort, 1, null, 0, null);
                if (!result) {
                    playState = BasePlayer.PlayState.STOP;
                    int errCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    lastError = HcNetErrorMessages.getInstance().dispatch(errCode);
                    HCNetSDK.getInstance().NET_DVR_StopPlayBack(renderPort);
                    renderPort = -1;
                    return false;
                }
                // 0: main stream, 1: sub stream
                switch (channel.getStreamType()) {
                    case 0:
                        HCNetSDK.getInstance().NET_DVR_MakeKeyFrame(nvr.getCode(), channel.getChannelNo());
                        break;
                    case 1:
                        HCNetSDK.getInstance().NET_DVR_MakeKeyFrameSub(nvr.getCode(), channel.getChannelNo());
                        break;
                }
                // The encrypt callback can end this wait early by counting down firstFrameLatch.
                boolean isPlay = waitForFirstFrame();
                // No first frame: release the device handle and player, and return what
                // startSession reports.
                if (!isPlay) {
                    HCNetSDK.getInstance().NET_DVR_StopPlayBack(renderPort);
                    renderPort = -1;
                    closePlayer();
                    return startSession(info);
                } else {
                    // Fresh flags for this session let the tick poll the end again and the
                    // exception listener act again. The exception listener is registered only
                    // here, on a successful start, and stop2 removes it only while renderPort is
                    // set.
                    running = false;
                    playEnded = false;
                    closed = false;
                    TickDispatcher.getInstance().addListener(tickListener);
                    playState = BasePlayer.PlayState.PLAY;
                    HcNetExceptionDispatcher.getInstance().addChannelListener(exceptionListener);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Sets STOP first so the exception listener no longer matches, then tears down the tick
     * listener, pre-recording, exception listener and device handle, the player, and last the base
     * class. The tick and handle steps are skipped when they were never set up. Always returns
     * true.
     */
    @Override
    public boolean stop2() {
        synchronized (playLock) {
            playState = BasePlayer.PlayState.STOP;
            boolean result = true;
            if (null != tickListener) {
                TickDispatcher.getInstance().removeListener(tickListener);
            }
            if (recordHelper.isRecording()) {
                recordHelper.stopPreRecord(playPort);
            }
            if (-1 != renderPort) {
                HcNetExceptionDispatcher.getInstance().removeChannelListener(exceptionListener);
                HCNetSDK.getInstance().NET_DVR_StopPlayBack(renderPort);
                renderPort = -1;
            }
            closePlayer();
            super.stop2();
            return result;
        }
    }

    /**
     * Builds the callbacks start4 relies on; runs once, from the constructor.
     */
    @Override
    protected void startPlaying() {
        playbackCallBack = new PlaybackCallBack() {
            @Override
            public void fPlayDataCallBack(int iPlayHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
                // The two log writes bracket onStreamData, so the log shows when handing a chunk
                // to the player returns.
                SdLogWriter.getInstance().write("++++ SDK回调： iPlayHandle: " + iPlayHandle + "     iDataType: " + iDataType + "     iDataSize: " + iDataSize);
                onStreamData(iDataType, pDataBuffer, iDataSize);
                SdLogWriter.getInstance().write("---- SDK回调： iPlayHandle: " + iPlayHandle + "     iDataType: " + iDataType + "     iDataSize: " + iDataSize);
            }
        };
        tickListener = new TickDispatcher.TickListener() {
            @Override
            public void onTick() {
                // Does nothing once playEnded is set; otherwise polls the device end while running
                // is false and reports played time when timeCallback is set.
                if (!playEnded) {
                    if (!running) {
                        stopOnEnd();
                    }
                    long currTimeMs = getPlayedTime();
                    if (null != timeCallback) {
                        timeCallback.onTimeChanged(currTimeMs);
                    }
                }
            }
        };
        encryptTypeCallback = new PlayerCallBack.PlayerEncryptTypeCB() {
            @Override
            public void onEncrypt(int port, int encrypt, int type, int key) {
                // Only callbacks with key 0 count; the first one since start4 sets error 5902 and
                // hands the stop to a new thread.
                if (key == 0) {
                    encryptCount++;
                    if (encryptCount == 1) {
                        lastError = ErrorCodeTable.getInstance().dispatch(5902);
                        // stop2 needs playLock, which start4 may hold while waiting for the first
                        // frame, so the stop cannot run on this callback thread; counting the
                        // latch down lets that wait end so start4 can release the lock.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LogHelper.warn("PlayBackPC4500", "回调已加密");
                                playState = BasePlayer.PlayState.STOP;
                                if(firstFrameLatch.getCount() > 0){
                                    firstFrameLatch.countDown();
                                }
                                if (eventListener != null) {
                                    eventListener.onError();
                                }
                                stop2();
                            }
                        }).start();
                    }
                }
            }
        };
    }

    @Override
    protected PlaySessionBase getPlayView() {
        return getPlaybackInfo();
    }

    /**
     * The cast assumes the constructor was given a TimeRangeSession; any other session type throws
     * ClassCastException on the first call.
     */
    protected TimeRangeSession getPlaybackInfo() {
        return (TimeRangeSession) super.getPlayView();
    }
}
