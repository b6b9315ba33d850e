/*
 * Plays a live channel through HCNetSDK. start4 opens a real-play handle into renderPort under
 * playLock, its data callback feeds onStreamData, and stop2 closes the handle under the same lock.
 * startPlaying, called from the constructor, creates that data callback and an encryption
 * callback. The first time the player reports an encryptState of 0 during a start, the encryption
 * callback reports error 5902 and stops playback from a separate thread. setRegion and setZoom
 * translate a caller index through addStreamBytes and hand it to ptzControl with renderPort.
 */
package hik.pm.liveview;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

import hik.pm.player.error.ErrorCodeTable;
import hik.pm.logging.LogHelper;
import hik.pm.logging.SdLogWriter;
import hik.pm.player.session.LiveSession;
import hik.pm.player.session.PlaySessionBase;
import hik.pm.player.session.model.CodedStatus;
import hik.pm.player.session.model.IndexedTarget;
import hik.pm.service.hcnet.HcNetErrorMessages;

/**
 * Live view that pulls a real-time stream through HCNetSDK and passes every data callback to
 * onStreamData. Playback runs on renderPort, the SDK play handle, which is -1 while nothing is
 * playing.
 */
public class RealPlayLiveView extends BaseLiveViewPc {
    /**
     * Passed to the NET_DVR_RealPlay_V30 or NET_DVR_ZeroStartPlay call in start4.
     */
    private RealPlayCallBack realPlayCallback = null;
    /**
     * Counts encryption reports with state 0 since the last start4; only the first one acts.
     */
    private int encryptCount = 0;

    public RealPlayLiveView(PlaySessionBase playView) {
        // start4 uses both callbacks, so they are created here.
        super(playView);
        startPlaying();
    }

    /**
     * An index that addStreamBytes rejects fails with code 2 before any state check. Otherwise the
     * call needs an open port outside STOP and START, and ptzPreset on renderPort gets length as
     * its last argument. Example: index 9 becomes 11.
     */
    @Override public boolean setRegion(int index, int length) {
        boolean result = false;
        int streamIndex = addStreamBytes(index);
        if (-1 == streamIndex) {
            lastError = ErrorCodeTable.getInstance().dispatch(2);
        } else if (-1 != playPort
                && PlayState.STOP != playState &&
                PlayState.START != playState) {
            if (!ptzControl.ptzPreset(renderPort, streamIndex, length)) {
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
     * x picks the command through addStreamBytes and y is passed as the speed. With enlarge false,
     * ptzControlWithSpeed runs first with true and, only if that succeeds, again with false, so
     * both must succeed. With enlarge true only the second call runs, with true.
     */
    @Override public boolean setZoom(boolean enlarge, int x, int y) {
        boolean result = false;
        int streamIndex = addStreamBytes(x);
        if (-1 == streamIndex) {
            lastError = ErrorCodeTable.getInstance().dispatch(2);
        } else if (-1 != playPort
                && PlayState.STOP != playState && PlayState.START != playState) {
            if (!enlarge && !ptzControl.ptzControlWithSpeed(renderPort, true, streamIndex, y)) {
                lastError = ptzControl.getError();
            } else if (!ptzControl.ptzControlWithSpeed(renderPort, enlarge, streamIndex, y)) {
                lastError = ptzControl.getError();
            } else {
                result = true;
            }
        } else {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
        }
        return result;
    }

    // Maps the caller's index to the value passed on to the player; -1 when unsupported.
    protected int addStreamBytes(int info) {
        int addStreamBytes;
        switch (info) {
        case 0:
            addStreamBytes = 29;
            break;
        case 1:
            addStreamBytes = 21;
            break;
        case 2:
            addStreamBytes = 22;
            break;
        case 3:
            addStreamBytes = 23;
            break;
        case 4:
            addStreamBytes = 24;
            break;
        case 5:
            addStreamBytes = 25;
            break;
        case 6:
            addStreamBytes = 27;
            break;
        case 7:
            addStreamBytes = 26;
            break;
        case 8:
            addStreamBytes = 28;
            break;
        case 9:
            addStreamBytes = 11;
            break;
        case 10:
            addStreamBytes = 12;
            break;
        case 11:
            addStreamBytes = 13;
            break;
        case 12:
            addStreamBytes = 14;
            break;
        case 13:
            addStreamBytes = 15;
            break;
        case 14:
            addStreamBytes = 16;
            break;
        case 15:
            addStreamBytes = 2;
            break;
        case 16:
            addStreamBytes = 3;
            break;
        case 17:
            addStreamBytes = 4;
            break;
        case 18:
            addStreamBytes = 5;
            break;
        case 19:
            addStreamBytes = 8;
            break;
        case 20:
            addStreamBytes = 9;
            break;
        case 21:
            addStreamBytes = 39;
            break;
        default:
            addStreamBytes = -1;
            break;
        }
        return addStreamBytes;
    }

    /**
     * The whole start runs under playLock, the same lock stop2 takes, so a stop cannot
     * interleave with handle setup or the first-frame wait.
     */
    @Override public boolean start4() {
        boolean result = false;
        synchronized (playLock) {
            // Reset so that the first encryption report of this start triggers the stop again,
            // even if an earlier start already did.
            encryptCount = 0;
            if (super.start4()) {
                final LiveSession targetInfo = initCallbacks();
                CodedStatus codedStatus = targetInfo.getStatusDetail();
                IndexedTarget indexedTarget = targetInfo.getTargetDetail();
                // Index 3 opens a zero-channel play on channel 1. Every other index opens the
                // target's channel, with link mode 0 for stream type 0 and the high-bit value
                // otherwise.
                if (indexedTarget.getIndex() == 3) {
                    NET_DVR_CLIENTINFO struClientinfo = new NET_DVR_CLIENTINFO();
                    struClientinfo.lChannel = 1;
                    struClientinfo.lLinkMode = 0;
                    struClientinfo.sMultiCastIP = null;
                    renderPort = HCNetSDK.getInstance().
                            NET_DVR_ZeroStartPlay(
                                    codedStatus.getCode(),
                                    struClientinfo,
                                    realPlayCallback,
                                    true);
                } else {
                    NET_DVR_CLIENTINFO struClientinfo = new NET_DVR_CLIENTINFO();
                    struClientinfo.lChannel = indexedTarget.getChannelNo();
                    struClientinfo.lLinkMode = (indexedTarget.getStreamType() == 0) ? 0 : 0x80000000;
                    struClientinfo.sMultiCastIP = null;
                    renderPort = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(
                                    codedStatus.getCode(),
                                    struClientinfo,
                                    realPlayCallback,
                                    true);
                }
                // Either SDK call returns -1 when no handle opened; the state returns to STOP, the
                // SDK's last error becomes lastError, and start4 returns false.
                if (-1 == renderPort) {
                    playState = PlayState.STOP;
                    int errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    lastError = HcNetErrorMessages.getInstance().dispatch(errorCode);
                } else {
                    // A key frame is requested on the main or sub stream; zero-channel plays and
                    // other stream types skip this.
                    if (indexedTarget.getIndex() != 3) {
                        switch (indexedTarget.getStreamType()) {
                            case 0:
                                HCNetSDK.getInstance().
                                        NET_DVR_MakeKeyFrame(
                                                codedStatus.getCode(),
                                                indexedTarget.getChannelNo());
                                break;
                            case 1:
                                HCNetSDK.getInstance().
                                        NET_DVR_MakeKeyFrameSub(
                                                codedStatus.getCode(),
                                                indexedTarget.getChannelNo());
                                break;
                            default:
                                break;
                        }
                    }
                    // If the wait ends without a frame and the state is already STOP, as the
                    // encryption handler sets it, false is returned and cleanup is left to that
                    // handler's stop2. Otherwise the handle and player are closed and the session
                    // restart's result is returned.
                    if (!waitForFirstFrame()) {
                        if (playState != PlayState.STOP) {
                            HCNetSDK.getInstance().
                                    NET_DVR_StopRealPlay(
                                            renderPort);
                            renderPort = -1;
                            closePlayer();
                            result = startSession(targetInfo);
                        }
                    } else {
                        playState = PlayState.PLAY;
                        result = true;
                    }
                }
            }
            return result;
        }
    }

    /**
     * The state goes to STOP first so callbacks still running see it. Recording stops before
     * closePlayer because it uses playPort. The handle is reset, so repeated calls are
     * harmless, and the method always returns true.
     */
    @Override public boolean stop2() {
        synchronized (playLock) {
            playState = PlayState.STOP;
            if (recordHelper.isRecording()) {
                recordHelper.stopPreRecord(playPort);
            }
            if (-1 != renderPort) {
                HCNetSDK.getInstance().NET_DVR_StopRealPlay(renderPort);
                renderPort = -1;
            }
            closePlayer();
            super.stop2();
            return true;
        }
    }

    @Override
    protected void startPlaying() {
        // Only creates the callbacks; no SDK call happens until start4.
        realPlayCallback = new RealPlayCallBack() {
            @Override
            public void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
                // With SD logging on, each chunk also writes SDK and player state to the log
                // before it is passed on.
                if (LogHelper.isSdLogEnabled()) {
                    Player.MPInteger stWidth = new Player.MPInteger();
                    Player.MPInteger stHeight = new Player.MPInteger();
                    Player.getInstance().getPictureSize(playPort, stWidth, stHeight);
                    SdLogWriter.getInstance().write(
                            "++++ IN  【预览】SDK回调： iRealHandle: " + iRealHandle
                                    + "     iDataType: " + iDataType
                                    + "     iDataSize: " + iDataSize
                                    + "     NET_DVR_GetSDKVersion(): " +
                                    HCNetSDK.getInstance().NET_DVR_GetSDKVersion()
                                    + "     NET_DVR_GetSDKBuildVersion(): " +
                                    HCNetSDK.getInstance().NET_DVR_GetSDKBuildVersion());
                    SdLogWriter.getInstance().write(
                            "++++ IN  【预览】播放库接口： mPlayPort: " + playPort
                                    + "     getSourceBufferRemain(): "
                                    + Player.getInstance().getSourceBufferRemain(playPort)
                                    + "     width: " + stWidth.value
                                    + "     height: " + stHeight.value
                                    + "     getCurrentFrameNum(): "
                                    + Player.getInstance().getCurrentFrameNum(playPort)
                                    + "     getCurrentFrameRate(): "
                                    + Player.getInstance().getCurrentFrameRate(playPort)
                                    + "     getDecoderType(): "
                                    + Player.getInstance().getDecoderType(playPort)
                                    + "     getSdkVersion(): "
                                    + Player.getInstance().getSdkVersion());
                }
                // Every chunk reaches onStreamData, whether it was logged or not.
                onStreamData(iDataType, pDataBuffer, iDataSize);
            }
        };
        encryptTypeCallback = new PlayerCallBack.PlayerEncryptTypeCB() {
            @Override
            public void onEncrypt(int port, int encryptType, int reserved, int encryptState) {
                // Only state 0 counts; the count is not reset until the next start4, so later
                // reports in the same start are ignored.
                if (encryptState == 0) {
                    encryptCount++;
                    if (encryptCount == 1) {
                        lastError = ErrorCodeTable.getInstance().dispatch(5902);
                        // stop2 takes playLock, which start4 holds while waiting for the
                        // first frame. Doing the stop here would block the player's callback
                        // thread on that lock.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LogHelper.warn("BaseLiveViewPC", "回调已加密");
                                // Setting STOP before the latch is released makes start4 skip its
                                // restart when the wait returns.
                                playState = PlayState.STOP;
                                // the play is stop and release firstFrameLatch
                                if (firstFrameLatch.getCount() > 0) {
                                    firstFrameLatch.countDown();
                                }
                                if (frameListener != null) {
                                    frameListener.notifyError(5902);
                                }
                                // stop2 blocks until start4 leaves playLock, and then closes the
                                // handle.
                                stop2();
                            }
                        }).start();
                    }
                }
            }
        };
    }

    /**
     * Both getters return the session cast to LiveSession; start4 reads its status and target
     * details.
     */
    @Override
    protected PlaySessionBase getPlayView() {
        return initCallbacks();
    }

    protected LiveSession initCallbacks() {
        return (LiveSession) super.getPlayView();
    }
}
