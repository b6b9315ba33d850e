/*
 * Base for player classes built on the Player singleton: openStream2 takes a play port (waiting
 * while the shared count of open ports is at its limit of 16), sets up callbacks, decoding and an
 * optional key, opens the stream with the given header and starts rendering onto the session's
 * SurfaceHolder, and closePlayer releases it in reverse order. start4 registers this object as the
 * holder callback and waits for a valid surface, and startSession lets start4 run only when the
 * view is ready. SDK callbacks feed shared state: the display callback releases firstFrameLatch
 * for the waitForFirstFrame methods, the IVS callback updates the alarm state and detection lists,
 * and the file-end callback notifies the finish listener. The remaining public operations check
 * the port and playState first, then call the SDK, PreRecorder or FecController, and store any
 * failure in lastError for getErrorInfo.
 */
package hik.pm.liveview;

import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.hik.mobileutility.MobileUtility;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.error.ErrorCodeTable;
import hik.pm.player.fec.FecController;
import hik.pm.player.core.record.PreRecorder;
import hik.pm.player.core.record.RecordListener;
import hik.pm.player.core.record.StreamSaver;
import hik.pm.player.session.PlaySessionBase;
import hik.pm.player.session.RangedPlaybackSession;
import hik.pm.player.session.TimeRangeSession;
import hik.pm.player.session.model.DisplayRegion;
import hik.pm.player.session.model.FireDetection;
import hik.pm.player.session.model.FisheyeParams;
import hik.pm.player.session.model.HeatRegion;
import hik.pm.player.session.model.OperationStatus;
import hik.pm.logging.LogConfig;
import hik.pm.logging.LogHelper;
import hik.pm.service.playersdk.PlayerSdkError;
import hik.pm.tool.log.Log2;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

public abstract class BasePlayer implements SurfaceHolder.Callback, PlaybackController {

    private static final String TAG = "BasePC";

    /**
     * The operation guards reject STOP and START, except isRecording, which rejects only STOP;
     * openStream2 re-applies the audio choice only in PLAY or PAUSE.
     */
    protected enum PlayState {
        START,
        PLAY,
        PAUSE,
        STOP
    }

    protected enum StreamType {
        CAS,
        RTSP
    }

    protected static final int MAX_PORT_COUNT = 16;
    /**
     * Shared by every instance: openStream2 adds one per port taken and subtracts it again on each
     * failure path, while closePlayer subtracts one without going below 0; openStream2 waits while
     * this is at MAX_PORT_COUNT.
     */
    public static int openPortCount = 0;

    /**
     * Either 0 or 1, set by ivsDrawCallback and passed to startPreRecord in setProperty; once it
     * is 1 it stays 1, because the reset branch requires it not to be 1.
     */
    private int alarmState = 0;

    protected PlayState playState = PlayState.STOP;
    protected StreamType streamType = StreamType.CAS;
    private List<FireDetection> fireInfos;
    private List<HeatRegion> heatInfos;

    protected final Object playLock = new Object();

    protected PlaySessionBase playView = null;
    /**
     * start4 refuses to start while this is not -1.
     */
    protected int renderPort = -1;
    /**
     * -1 means no port is open; every SDK call here uses this port, and isNotPlaying and the
     * guards test it for -1.
     */
    protected int playPort = -1;
    protected int headerLength = -1;
    /**
     * Copy of the header passed to openStream2, handed with headerLength to startPreRecord in
     * setProperty.
     */
    protected byte[] headerData = null;

    protected PlayerCallBack.PlayerDisplayCB displayCallback = null;

    protected final PreRecorder recordHelper = new PreRecorder();
    protected FecController captureHelper = new FecController();

    protected StatusCallback frameListener = null;
    protected FinishCallback endListener = null;

    protected PlayerCallBack.PlayerPlayEndCB playEndCallback = null;

    protected EndCallback eventListener = null;

    /**
     * Count of one, released by displayCallback on the first displayed frame; a CountDownLatch
     * cannot be reset, so after that both wait methods return at once for the life of this object.
     */
    protected final CountDownLatch firstFrameLatch = new CountDownLatch(1);

    /**
     * Cleared at the start of openStream2 and set only after every step has succeeded;
     * startSession refuses to start once it is true.
     */
    protected boolean streamOpened = false;

    /**
     * Index passed with playPort to every FecController call.
     */
    protected int captureIndex = 0;

    /**
     * Serialises openStream2 and closePlayer for this instance.
     */
    private Object portLock = new Object();

    /**
     * Running total since the last getTotalBytes call, guarded by byteLock both when it is added
     * to and when it is read and reset.
     */
    private long streamBytes = 0L;
    /**
     * Set by displayCallback; the wait methods return it, so false after a wait means no frame was
     * displayed before the wait ended.
     */
    private boolean firstFrameShown = false;
    private final Object byteLock = new Object();


    // 开启音频
    protected volatile boolean audioOn = false;

    // 播放是否结束
    protected boolean playEnded = false;

    /**
     * The -1 code of this initial pair is what startSession checks to decide whether an error has
     * already been recorded.
     */
    protected ErrorPair lastError = new ErrorPair("UnknownError", -1);

    private int lastErrorCode = -1;

    protected StreamInfoCallback detectionListener = null;

    public int displayMode = 0;

    protected PlayerCallBack.PlayerIVSDrawFunCB ivsDrawCallback = null;
    protected PlayerCallBack.PlayerEncryptTypeCB encryptTypeCallback = null;

    /**
     * Stopped in closePlayer when debug logging is on.
     */
    private StreamSaver rawStreamRecorder = new StreamSaver();

    /**
     * The callbacks are built here, before any port exists, so that openStream2 can register them;
     * the SDK is not touched yet.
     */
    public BasePlayer(PlaySessionBase playView) {
        this.playView = playView;

        initCallbacks();
    }

    /**
     * Moves region inside bounds and keeps its size when it fits; a region wider or taller than
     * bounds becomes bounds itself. Left and top are pushed in first, then right and bottom shift
     * it back, e.g. bounds 0..100 with region 80..130 keeps width 50 and ends at 50..100, and
     * region -10..40 becomes 0..50.
     */
    private void clampRect(Player.MPRect bounds, Player.MPRect region) {
        int boundsWidth = bounds.right - bounds.left;
        int boundsHeight = bounds.bottom - bounds.top;

        int regionWidth = region.right - region.left;
        int regionHeight = region.bottom - region.top;

        if (regionWidth > boundsWidth || regionHeight > boundsHeight) {
            region.left = bounds.left;
            region.right = bounds.right;
            region.top = bounds.top;
            region.bottom = bounds.bottom;
            return;
        }

        // adjust horizontally
        if (region.left < bounds.left) {
            region.left = bounds.left;
        }
        region.right = region.left + regionWidth;

        // adjust vertically
        if (region.top < bounds.top) {
            region.top = bounds.top;
        }
        region.bottom = region.top + regionHeight;

        if (region.right > bounds.right) {
            region.right = bounds.right;
            region.left = region.right - regionWidth;
        }
        if (region.bottom > bounds.bottom) {
            region.bottom = bounds.bottom;
            region.top = region.bottom - regionHeight;
        }
    }

    private void addStreamBytes(int recv) {
        synchronized (byteLock) {
            streamBytes += recv;
        }
    }

    /**
     * Decoder type 2 on playPort selects the BMP path and any other type the JPEG path; each SDK
     * failure maps the port's error code into lastError and returns null.
     */
    private FrameData grabFrameData(int port) {
        FrameData frm = null;
        if (Player.getInstance().getDecoderType(playPort) == 2) {
            // The first getBMP call passes no buffer and only reports the size needed; the second
            // fills a buffer of that size, and length is what was actually written.
            Player.MPInteger size = new Player.MPInteger();
            if (!Player.getInstance().getBMP(port, null, 0, size)) {
                int errorCode = Player.getInstance().getLastError(port);
                lastError = PlayerSdkError.getInstance().dispatch(errorCode);
                return null;
            }
            byte[] data = new byte[size.value];
            Player.MPInteger len = new Player.MPInteger();
            if (!Player.getInstance().getBMP(port, data, size.value, len)) {
                int errorCode = Player.getInstance().getLastError(port);
                lastError = PlayerSdkError.getInstance().dispatch(errorCode);
                return null;
            }
            frm = new FrameData();
            frm.data = data;
            frm.length = len.value;
        } else {

            Player.MPInteger w = new Player.MPInteger();
            Player.MPInteger h = new Player.MPInteger();
            Player.getInstance().getPictureSize(port, w, h);

            // A 704x288 or 704x240 picture has its height raised to 576 or 480 before the buffer
            // is sized, so the buffer covers the larger height.
            if (704 == w.value && 288 == h.value) {
                h.value = 576;
            }
            if (704 == w.value && 240 == h.value) {
                h.value = 480;
            }

            // The buffer holds width*height*3/2 bytes, 608256 for 704x576; width and height are
            // returned in frameType and frameFlags.
            byte[] data = new byte[w.value * h.value * 3 / 2];
            Player.MPInteger len = new Player.MPInteger();
            if (!Player.getInstance().getJPEG(port, data, data.length, len)) {
                int errorCode = Player.getInstance().getLastError(port);
                lastError = PlayerSdkError.getInstance().dispatch(errorCode);
                return null;
            }
            frm = new FrameData();
            frm.data = data;
            frm.length = len.value;
            frm.frameType = w.value;
            frm.frameFlags = h.value;
        }
        return frm;
    }

    /**
     * The callbacks touch only fields of this object and the listeners set through the setters;
     * openStream2 registers them on playPort.
     */
    private void initCallbacks() {
        playEndCallback = new PlayerCallBack.PlayerPlayEndCB() {
            @Override
            public void onPlayEnd(int nPort) {
                // playEnded is set before the finish listener runs, so the listener already sees
                // it as true.
                playEnded = true;

                if (endListener != null) {
                    endListener.onFinish();
                }
            }
        };

        displayCallback = new PlayerCallBack.PlayerDisplayCB() {
            @Override
            public void onDisplay(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight,
                                  int nStamp, int nType, int nReserved) {
                // Flag first, then latch, so a waiter woken by countDown reads firstFrameShown as
                // true.
                setFirstFrameShown(true);

                if (firstFrameLatch.getCount() > 0) {
                    firstFrameLatch.countDown();
                }

                // only the first frame is needed, so the callback is removed off the player thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Player.getInstance().setDisplayCB(playPort, null);
                    }
                }).start();
            }
        };

        ivsDrawCallback = new PlayerCallBack.PlayerIVSDrawFunCB() {
            @Override
            public void onIVSDrawFun(
                    int nPort,
                    int nLeft,
                    int nTop,
                    int nRight,
                    int nBottom,
                    int nReserved1,
                    int nReserved2,
                    int nReserved3,
                    int nInfoLen,
                    byte[] pInfos) {

                // Both lists are rebuilt from each IVS packet through MobileUtility and replace
                // the previous ones.
                fireInfos = FireDetection.fromInfos(MobileUtility.getInstance().getFireInfo(pInfos, nInfoLen));
                heatInfos = HeatRegion.fromInfos(MobileUtility.getInstance().getHeatInfo(pInfos, nInfoLen));

                // The state stays 0 only while it is not already 1 and there is no fire or heat
                // entry; any entry, or an earlier 1, gives 1.
                if (alarmState != 1
                        && fireInfos.isEmpty()
                        && heatInfos.isEmpty()) {
                    alarmState = 0;
                } else {
                    alarmState = 1;
                }

                if (detectionListener != null) {
                    detectionListener.onStreamInfo(
                            fireInfos,
                            heatInfos
                    );
                }
            }
        };

        encryptTypeCallback = new PlayerCallBack.PlayerEncryptTypeCB() {
            @Override
            public void onEncrypt(int nPort, int nType, int nReserved, int nEncrypted) {
                // Only logs the four values and whether nEncrypted is 1; no state changes.
                LogHelper.warn(TAG, "i = " + nPort);
                LogHelper.warn(TAG, "i1 = " + nType);
                LogHelper.warn(TAG, "i2 = " + nReserved);
                LogHelper.warn(TAG, "i3 = " + nEncrypted);
                if (nEncrypted == 1) {
                    LogHelper.warn(TAG, "码流已加密");
                } else {
                    LogHelper.warn(TAG, "码流没有加密");
                }
            }
        };
    }

    /**
     * True for TimeRangeSession and RangedPlaybackSession views; for those, openStream2 sets
     * stream open mode 1 and registers the file-end callback.
     */
    private boolean usesCustomSurface() {
        return (playView instanceof TimeRangeSession)
                || (playView instanceof RangedPlaybackSession);
    }

    /**
     * Same test that setAudioEnabled, setCropRegion, setProperty and setDecodeOptions write out
     * inline.
     */
    private boolean isNotPlaying() {
        return (-1 == playPort)
                || (PlayState.STOP == playState)
                || (PlayState.START == playState);
    }

    /**
     * Only counts bytes for getTotalBytes; an override that skips this call stops the count.
     */
    protected void onStreamData(int dataType, byte[] packetData, int packetSize) {
        addStreamBytes(packetSize);
    }

    /**
     * Passes enabled to FecController.applyFecEffect for playPort and captureIndex; no SDK sound
     * call is made here.
     */
    @Override
    public boolean setAudioEnabled(int enabled) {
        if ((-1 == playPort)
                || (PlayState.STOP == playState)
                || (PlayState.START == playState)) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        } else if (!captureHelper.applyFecEffect(playPort, captureIndex, enabled)) {
            lastError = captureHelper.getLastError();
            return false;
        }
        return true;
    }

    /**
     * Without electronic PTZ the display region is reset by passing a null rectangle, and an SDK
     * failure there returns false without updating lastError.
     */
    @Override
    public boolean setCropRegion(boolean isElectronicPtz, DisplayRegion oldRegion, DisplayRegion newRegion) {
        if ((-1 == playPort)
                || (PlayState.STOP == playState)
                || (PlayState.START == playState)) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        } else if (!isElectronicPtz) {
            boolean res =
                    Player.getInstance().setDisplayRegion(playPort, 0, null, playView.getHolder(), 1);

            return res;
        } else {
            if ((null == oldRegion) || (null == newRegion)) {
                lastError = ErrorCodeTable.getInstance().dispatch(2);
                return false;
            }

            Player.MPInteger mWidth = new Player.MPInteger();
            Player.MPInteger mHeight = new Player.MPInteger();
            if (!Player.getInstance().getPictureSize(playPort, mWidth, mHeight)) {
                int errorCode = Player.getInstance().getLastError(playPort);
                lastError = PlayerSdkError.getInstance().dispatch(errorCode);
                return false;
            }
            // Zoom is the old width over the new width, and the offset is the pan distance scaled
            // from view units to picture pixels. For a 1920-wide picture with old width 1000, new
            // width 2000 and x moved by 500: zoom 0.5, region width 960, left 1920*500/2000 = 480,
            // so 480..1440.
            float fZoom = (float) (oldRegion.getWidth() * 1.0 / newRegion.getWidth());
            float newWidth = mWidth.value * fZoom;
            float newHeight = fZoom * mHeight.value;
            // Only the distance counts (Math.abs), so panning left or right by the same amount
            // gives the same left edge.
            float locationx =
                    (float) (mWidth.value * Math.abs(newRegion.getX() - oldRegion.getX()) * 1.0 / newRegion
                            .getWidth());
            float locationy =
                    (float) (mHeight.value * Math.abs(newRegion.getY() - oldRegion.getY()) * 1.0 / newRegion
                            .getHeight());

            Player.MPRect maxRegion = new Player.MPRect();
            maxRegion.left = 0;
            maxRegion.top = 0;
            maxRegion.right = mWidth.value;
            maxRegion.bottom = mHeight.value;

            Player.MPRect realRegion = new Player.MPRect();
            realRegion.left = (int) (locationx);
            realRegion.top = (int) (locationy);
            realRegion.right = (int) (newWidth + locationx);
            realRegion.bottom = (int) (locationy + newHeight);
            // clampRect keeps the rectangle inside 0..width by 0..height before the SDK is asked
            // to show it.
            clampRect(maxRegion, realRegion);

            if (!Player.getInstance()
                    .setDisplayRegion(playPort, 0, realRegion, playView.getHolder(), 1)) {
                int errorCode = Player.getInstance().getLastError(playPort);
                lastError = PlayerSdkError.getInstance().dispatch(errorCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false at once if a port is already open. Each failure after the port is taken frees
     * it, resets playPort to -1 and decrements openPortCount, first closing the stream or stopping
     * playback when those steps had succeeded, so a failed call leaves no port held.
     */
    protected boolean openStream2(byte[] head, int length) {
        synchronized (portLock) {
            streamOpened = false;

            if (-1 == playPort) {
                int timeout = 30;
                // While 16 or more ports are counted, it sleeps 1 s and probes the SDK by taking
                // and freeing a port, leaving as soon as one is available; timeout reaches -1 on
                // the 31st pass, so the wait lasts at most about 31 s, and getPort below is tried
                // either way.
                while (openPortCount >= MAX_PORT_COUNT) {
                    SystemClock.sleep(1000);
                    if (--timeout < 0) {
                        break;
                    }
                    int port = Player.getInstance().getPort();
                    if (port != -1) {
                        Player.getInstance().freePort(port);
                        break;
                    }
                }

                playPort = Player.getInstance().getPort();

                if (-1 == playPort) {
                    LogHelper.warn(TAG, "get play port failed");
                    return false;
                }
                openPortCount += 1;

                LogHelper.warn(TAG, "BasePC mAllPortCount: " + openPortCount);

                // setBufferSize(1) runs on the fresh port before the stream is opened.
                setBufferSize(1);

                // The IVS callback, and so alarmState and the detection lists, is fed only when
                // LogConfig.verboseLog is set.
                if (LogConfig.verboseLog) {
                    boolean ivsbool = Player.getInstance().setIVSDrawFunCallback(playPort, ivsDrawCallback);
                    if (!ivsbool) {
                        LogHelper.warn(TAG, "设置私有数据回调失败 错误码：" + Player.getInstance().getLastError(playPort));
                    } else {
                        LogHelper.warn(TAG, "设置私有数据回调成功");
                    }
                }

                // 添加动态密钥
                OperationStatus operationStatus = playView.getStatus();
                // A non-empty message from a successful status is used as the key, with its length
                // given in bits (bytes*8); isSuccess() is true inside this branch, so the flag
                // passed is 1.
                if (operationStatus.isSuccess()
                        && (operationStatus.getMessage() != null)
                        && !operationStatus.getMessage().equals("")) {
                    byte[] byDynamicPsw = operationStatus.getMessage().getBytes();
                    int streamEncryptedFlg = (operationStatus.isSuccess() ? 1 : 0);
                    if (!Player.getInstance().setSecretKey(playPort, streamEncryptedFlg, byDynamicPsw, byDynamicPsw.length * 8)) {
                        LogHelper.error(TAG, "setSecretKey failed, errorCode = " + Player.getInstance().getLastError(playPort));
                        Player.getInstance().freePort(playPort);
                        playPort = -1;
                        openPortCount -= 1;
                        return false;
                    }
                }

                if (usesCustomSurface()) {
                    if (!Player.getInstance().setStreamOpenMode(playPort, 1)) {
                        LogHelper.error(TAG, "setStreamOpenMode failed, errorCode = "
                                + Player.getInstance().getLastError(playPort));
                        Player.getInstance().freePort(playPort);
                        playPort = -1;
                        openPortCount -= 1;
                        return false;
                    }
                }

                // Only RealPlayLiveView and EncryptCheckerAlt instances get the encryption-type
                // callback; a failure is logged and does not stop the open.
                if (this instanceof RealPlayLiveView || this instanceof EncryptCheckerAlt) {
                    // 设置判断码流是否加密回调
                    boolean isEncrypt = Player.getInstance().setEncryptTypeCallBack(playPort, 0, encryptTypeCallback);
                    if (!isEncrypt) {
                        LogHelper.warn(TAG, "设置判断码流是否加密回调失败 错误码：" + Player.getInstance().getLastError(playPort));
                    } else {
                        LogHelper.warn(TAG, "设置判断码流是否加密回调成功");
                    }
                }

                Player.getInstance().setDisplayBuf(playPort, 5);

                if (!Player.getInstance().openStream(playPort, head, length, 4 * 1024 * 1024)) {
                    LogHelper.error(TAG, "setDisplayBuf failed, errorCode = " + Player.getInstance().getLastError(playPort));
                    Player.getInstance().freePort(playPort);
                    playPort = -1;
                    openPortCount -= 1;
                    return false;
                }
                // The display callback is set after openStream and before play, so it is in place
                // when frames start to display.
                if (!Player.getInstance().setDisplayCB(playPort, displayCallback)) {
                    LogHelper.error(TAG, "setDisplayCB failed, errorCode = " + Player.getInstance().getLastError(playPort));
                    Player.getInstance().closeStream(playPort);
                    Player.getInstance().freePort(playPort);
                    playPort = -1;
                    openPortCount -= 1;
                    return false;
                }

                // Hardware decoding is chosen when the view reports ready, and software decoding
                // otherwise; startSession clears that flag on the view it starts.
                int decodeType = playView.isReady() ?
                        LogConfig.DecodeType.HARD.getCode() : LogConfig.DecodeType.SOFT.getCode();
                Player.getInstance().setHardDecode(playPort, decodeType);
                Player.getInstance().skipErrorData(playPort, 0);

                if (!Player.getInstance().play(playPort, getPlayView().getHolder())) {
                    LogHelper.error(TAG, "play failed, errorCode = " + Player.getInstance().getLastError(playPort));
                    Player.getInstance().closeStream(playPort);
                    Player.getInstance().freePort(playPort);
                    playPort = -1;
                    openPortCount -= 1;
                    return false;
                }
                if (usesCustomSurface()) {
                    if (!Player.getInstance().setFileEndCB(playPort, playEndCallback)) {
                        LogHelper.error(TAG, "setFileEndCB failed, errorCode = " + Player.getInstance().getLastError(playPort));
                        Player.getInstance().stop(playPort);
                        Player.getInstance().closeStream(playPort);
                        Player.getInstance().freePort(playPort);
                        playPort = -1;
                        openPortCount -= 1;
                        return false;
                    }
                }

                // The header is saved only after every SDK step has succeeded, so headerData and
                // headerLength describe the stream that is actually open.
                headerData = new byte[length];
                System.arraycopy(head, 0, headerData, 0, length);
                headerLength = length;

                streamOpened = true;

                // Re-applies the current audio choice to the new port, but only in PLAY or PAUSE;
                // in START or STOP no sound call is made.
                if (audioOn) {
                    if (playPort != -1) {
                        if (playState == PlayState.PLAY
                                || playState == PlayState.PAUSE) {
                            Player.getInstance().playSound(playPort);
                        }
                    }
                } else {
                    if (playPort != -1) {
                        if (playState == PlayState.PLAY
                                || playState == PlayState.PAUSE) {
                            Player.getInstance().stopSound();
                        }
                    }
                }
                LogHelper.warn(TAG, "BasePC 播放库开启成功播放成功PlayPort:" + playPort);
                return true;
            } else {
                LogHelper.error(TAG, "open player failed : mPlayPort = " + playPort);
                return false;
            }
        }
    }

    /**
     * Undoes openStream2: callbacks are removed, decoding is switched to soft while the view is
     * ready and its surface valid, then stop, closeStream and freePort run in that order, and
     * playPort goes back to -1 so a later openStream2 can take a new port.
     */
    protected void closePlayer() {
        synchronized (portLock) {
            if (-1 != playPort) {
                if (LogConfig.verboseLog) {
                    Player.getInstance().setIVSDrawFunCallback(playPort, null);
                }

                Player.getInstance().setEncryptTypeCallBack(playPort, 0 , null);

                if (playView.isReady()) {
                    if (playView.getHolder().getSurface().isValid()) {
                        Player.getInstance()
                                .setHardDecode(playPort, LogConfig.DecodeType.SOFT.getCode());
                    }
                }

                Player.getInstance().stop(playPort);
                Player.getInstance().closeStream(playPort);
                Player.getInstance().freePort(playPort);
                playPort = -1;

                // The count never goes below 0.
                if (openPortCount > 0) {
                    openPortCount -= 1;
                }

                LogHelper.warn(TAG, "BasePC mAllPortCount close: " + openPortCount);
            }
            // With debug logging on, the raw stream recorder is stopped with no save callback
            // whether or not a port was open, and a failure goes into lastError.
            if (LogHelper.isDebugEnabled()) {
                if (!rawStreamRecorder.stop((StreamSaver.SaveFileCallback) null)) {
                    lastError = rawStreamRecorder.getLastError();
                }
                LogHelper.info(TAG, "### ======== 已停止录制原始码流录像... ");
            }
        }
    }

    protected PlaySessionBase getPlayView() {
        return playView;
    }

    /**
     * Polls the holder's surface up to 20 times, 100 ms apart, so it gives up after about 2 s; an
     * interrupt is printed and polling continues.
     */
    protected boolean waitForSurface() {
        boolean surfaceValid = false;
        for (int i = 0; i < 20; i += 1) {
            if (playView.getHolder().getSurface().isValid()) {
                surfaceValid = true;
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return surfaceValid;
    }

    protected abstract void startPlaying();

    @Override
    public void setStatusCallback(StatusCallback listener) {
        frameListener = listener;
    }

    /**
     * The FinishCallback stored here is the one playEndCallback notifies.
     */
    @Override
    public void setDisplayCallback(FinishCallback listener) {
        endListener = listener;
    }

    @Override
    public void setStreamInfoCallback(StreamInfoCallback listener) {
        detectionListener = listener;
    }

    @Override
    public void setEndCallback(EndCallback listener) {
        eventListener = listener;
    }

    /**
     * Forwarded to PreRecorder, which setProperty and isRecording drive.
     */
    @Override
    public void setSegmentListener(RecordListener.SegmentListener listener) {
        recordHelper.setCallback(listener);
    }

    protected void setFirstFrameShown(boolean visible) {
        this.firstFrameShown = visible;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // no-op
    }

    /**
     * Once a port is open, a newly valid surface is attached as the port's video window and
     * surfaceDestroyed detaches it by passing null; both run because start4 registers this object
     * on the holder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if ((-1 != playPort) && holder.getSurface().isValid()) {
            if (!Player.getInstance().setVideoWindow(playPort, 0, holder)) {
                LogHelper.error(TAG, "BasePC", new Throwable("player set video window failed!"));
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if ((-1 != playPort) && holder.getSurface().isValid()) {
            if (!Player.getInstance().setVideoWindow(playPort, 0, (SurfaceHolder) null)) {
                LogHelper
                        .error(TAG, "BasePC", new Throwable("player release video window failed!"));
            }
        }
    }

    /**
     * Waits up to 30 s on firstFrameLatch and returns the flag rather than await's result; an
     * interrupt ends the wait early and the current flag is returned.
     */
    protected boolean waitForFirstFrame() {
        try {
            firstFrameLatch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return firstFrameShown;
    }

    /**
     * Same as waitForFirstFrame with a 3 s limit.
     */
    protected boolean waitForFirstFrameShort() {
        try {
            firstFrameLatch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return firstFrameShown;
    }

    /*
     * Start play
     */
    @Override
    public boolean start4() {
        // The holder callback is added before any check, so it stays registered even when false is
        // returned, until stop2 removes it. A renderPort other than -1 gives error 1; otherwise
        // the state moves to START and, if no valid surface appears within about 2 s, back to STOP
        // with error 2.
        synchronized (playLock) {
            playView.getHolder().addCallback(this);

            if (renderPort != -1) {
                lastError = ErrorCodeTable.getInstance().dispatch(1);
                return false;
            } else {
                playState = PlayState.START;
            }

            if (!waitForSurface()) {
                playState = PlayState.STOP;
                lastError = ErrorCodeTable.getInstance().dispatch(2);
                return false;
            }

            return true;
        }
    }

    @Override
    public boolean stop2() {
        // Only unregisters the holder callback; the port and playback are left to closePlayer.
        playView.getHolder().removeCallback(this);
        return true;
    }

    /*
     * Open audio
     */
    @Override
    public boolean playSound2() {
        // An SDK playSound failure is stored in lastError, yet audioOn is still set and true
        // returned; audioOn is what openStream2 re-applies to the next port.
        if (isNotPlaying()) {
            LogHelper.error(TAG, "openAudio fail");
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        } else if (!Player.getInstance().playSound(playPort)) {
            int errorCode = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(errorCode);
        }
        audioOn = true;
        return true;
    }

    @Override
    public boolean isSoundOn() {
        return audioOn;
    }

    /*
     * Close audio
     */
    @Override
    public boolean isPaused() {
        // Stops sound on the same terms as playSound2: an SDK failure goes into lastError, yet
        // audioOn is still cleared and true returned.
        if (isNotPlaying()) {
            LogHelper.error(TAG, "closeAudio fail");
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        } else if (!Player.getInstance().stopSound()) {
            int errorCode = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(errorCode);
        }
        audioOn = false;
        return true;
    }

    /*
     * Speeds up playback and sets the decode frame type.
     *
     * @return true on success, false on failure.
     */
    @Override
    public boolean setVolume(int type) {
        // Calls fast before setDecodeFrameType; if fast fails, the frame type is left unchanged.
        if (isNotPlaying()) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        } else if (!Player.getInstance().fast(playPort)) {
            int errorCode = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(errorCode);
            return false;
        } else if (!Player.getInstance().setDecodeFrameType(playPort, type)) {
            int errorCode = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(errorCode);
            return false;
        }
        return true;
    }

    /*
     * Slows down playback and sets the decode frame type.
     *
     * @return true on success, false on failure.
     */
    @Override
    public boolean setMute(int type) {
        // Calls slow before setDecodeFrameType; if slow fails, the frame type is left unchanged.
        if (isNotPlaying()) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        } else if (!Player.getInstance().slow(playPort)) {
            int errorCode = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(errorCode);
            return false;
        } else if (!Player.getInstance().setDecodeFrameType(playPort, type)) {
            int errorCode = Player.getInstance().getLastError(playPort);
            lastError = PlayerSdkError.getInstance().dispatch(errorCode);
            return false;
        }
        return true;
    }

    /**
     * Nothing is returned and lastError is untouched, so callers cannot see which step failed.
     */
    @Override
    public void setBufferSize(int size) {
        // each call runs only while the previous ones succeeded
        if (!Player.getInstance().renderPrivateData(playPort, 0x20, size)) {
        } else if (!Player.getInstance().renderPrivateData(playPort, 0x10, size)) {
        } else if (!Player.getInstance().renderPrivateData(playPort, 0x01, 0)) {
        } else if (!Player.getInstance().renderPrivateData(playPort, 0x02, 0)) {
        } else if (!Player.getInstance().renderPrivateDataEx(playPort, 0x20, 0x01, size)) {
        } else if (!Player.getInstance().renderPrivateDataEx(playPort, 0x20, 0x02, size)) {
        } else if (Player.getInstance().renderPrivateDataEx(playPort, 0x20, 0x04, size)) {
        }
    }

    /*
     * Captures the current frame.
     *
     * @return the frame, or null on failure.
     */
    @Override
    public FrameData getStatistics() {
        // Refused with error 1 without a port or in STOP or START; otherwise grabFrameData sets
        // lastError on any SDK failure.
        if (isNotPlaying()) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return null;
        }
        return grabFrameData(playPort);
    }

    @Override
    public long getTotalBytes() {
        // Read and reset happen under the same lock, so each byte is reported once: packets of
        // 1000 and 500 give 1500 on the next call and 0 on the one after if nothing more arrives.
        synchronized (byteLock) {
            long val = streamBytes;
            streamBytes = 0;
            return val;
        }
    }

    /*
     * Stop recording
     *
     * @return true on success, false on failure.
     */
    @Override
    public boolean isRecording() {
        // Unlike the other guards, START is allowed here; only a missing port or STOP is refused
        // before the pre-record on playPort is ended.
        if ((-1 == playPort) || (PlayState.STOP == playState)) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        }
        if (!recordHelper.stopPreRecord(playPort)) {
            lastError = recordHelper.getLastError();
            return false;
        }
        return true;
    }

    /*
     * Start recording.
     *
     * @param tag : player tag
     * @param fileName : record file name
     * @return true on success, false on failure.
     */
    @Override
    public boolean setProperty(String tag, String fileName) {
        if ((-1 == playPort)
                || (PlayState.STOP == playState)
                || (PlayState.START == playState)) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        }

        // The pre-record gets the header saved by openStream2 and the current alarmState, so an
        // alarm seen by the IVS callback before this call reaches the recorder.
        if (!recordHelper.startPreRecord(
                playPort,
                tag,
                headerData,
                headerLength,
                fileName,
                alarmState)) {
            lastError = recordHelper.getLastError();
            return false;
        }
        return true;
    }

    /*
     * Get Error
     */
    @Override
    public ErrorPair getErrorInfo() {
        return lastError;
    }

    /*
     * set fec parameter!
     * @param fecParam: fec parameter info!
     */
    @Override
    public boolean setDecodeOptions(FisheyeParams fecParam) {
        // Applies the fisheye parameters through FecController at captureIndex; on failure its
        // error replaces lastError.
        if ((-1 == playPort)
                || (PlayState.STOP == playState)
                || (PlayState.START == playState)) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        }

        if (!captureHelper.applyFecParam(playPort, captureIndex, fecParam)) {
            lastError = captureHelper.getLastError();
            return false;
        }
        return true;
    }

    @Override
    public boolean isPlaying() {
        // Returns whether the port's decoder type differs from the soft-decode code; with no port
        // it records error 1 and returns false.
        if (-1 == playPort) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        }

        LogHelper.warn(TAG, "当前窗口硬解状态：" + Player.getInstance().getDecoderType(playPort));
        return (Player.getInstance().getDecoderType(playPort)
                != LogConfig.DecodeType.SOFT.getCode());
    }

    protected boolean startSession(PlaySessionBase view) {
        // Starts only when no stream is open yet and the view is ready; the view's ready flag is
        // cleared first, which, when view is playView, makes openStream2 choose software decoding.
        if (!streamOpened && view.isReady()) {
            view.setReady(false);
            return start4();
        } else {
            Log2.d(TAG, "no display callback");
            playState = PlayState.STOP;
            // Error 3 is recorded only while the current error still has the initial -1 code, so
            // an error recorded earlier is kept.
            if (lastError.getErrorCode() == -1) {
                lastError = ErrorCodeTable.getInstance().dispatch(3);
            }
            return false;
        }
    }

}
