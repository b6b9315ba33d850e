/*
 * Starts and stops playback of recorded video for one channel through the SDK-backed player stack,
 * over a time window fixed at construction. The constructor copies the caller's start and end
 * instants into the inherited calendars. isNetworkAvailable, which is synchronized, does the
 * actual start: it checks the base class and the stopped flag, fetches extended device info from
 * SdkManager, verifies the device password and optionally searches for recordings. It then builds
 * PlayParams, TargetInfo and STUN info into a RangedPlaybackSession and starts an adapter from
 * PlayerAdapterFactory. resetState marks the player stopped and stops and drops that adapter,
 * while seekTo and ptzControl return false without touching it.
 */
package com.talbemex.hyuvms.business.playback.player;

import android.os.Handler;
import android.view.SurfaceView;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.capture.PlaybackRecordBusiness;
import com.talbemex.hyuvms.business.ddns.EncryptPasswordVerifier;
import com.talbemex.hyuvms.business.settings.SettingsManager;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.device.Device;

import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.main.AppManager;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.PlayerAdapterFactory;
import hik.pm.player.session.RangedPlaybackSession;
import hik.pm.player.session.model.EzvizStunInfo;
import hik.pm.player.session.model.PlayParams;
import hik.pm.player.session.model.TargetInfo;
import hik.pm.service.ezviz.error.EzvizSdkErrorTable;
import hik.pm.service.ezviz.sdk.SdkManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * @describe 萤石回放
 */
public class EzvizPlayback extends BasePlayer {

    /**
     * @describe 构造
     */
    public EzvizPlayback(SurfaceView cameraArea, Device videoInfo, DeviceChannel cameraInfo, Calendar startTime, Calendar endTime, boolean covered, Handler bridge) {
        super(cameraArea, videoInfo, cameraInfo, bridge);
        // Only the millisecond values are copied, so later changes to the caller's Calendar
        // objects do not shift this player's window.
        this.startTime.setTimeInMillis(startTime.getTimeInMillis());
        this.endTime.setTimeInMillis(endTime.getTimeInMillis());
        // enabled, taken from covered, decides whether isNetworkAvailable must first find
        // recording files in the window before it starts.
        this.enabled = covered;
        // Formats with the device's default locale and time zone; used only for the diagnostic log
        // line below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Logger.info("CustomLog", "CustomLog A EZVIZ回放开始时间: "
                + simpleDateFormat.format(this.startTime.getTimeInMillis())
                + " 结束时间： " + simpleDateFormat.format(this.endTime.getTimeInMillis())
        );
    }

    /**
     * @describe 获取设备实体
     */
    private Device getDeviceInfo() {
        // The constructor passes a Device as videoInfo, so this cast matches what was given.
        return (Device) videoInfo;
    }

    /**
     * @describe 获取视频流信息实体
     */
    private DeviceChannel getStreamInfo() {
        return (DeviceChannel) cameraInfo;
    }

    @Override
    public boolean seekTo(int progress, int total) {
        // Always false: this player dispatches no error and does no seek, unlike EzvizPreview.
        return false;
    }


    @Override
    public boolean ptzControl(boolean openOrClose, int cmd, int param) {
        // Always false with no error dispatched, mirroring seekTo.
        return false;
    }


    /**
     * @describe 开始回放
     */
    @Override
    public synchronized boolean isNetworkAvailable() {
        // Stays false on every failure path; only the successful start4 branch sets it true.
        boolean ready = false;
        // When the base check fails, nothing is dispatched here and false is returned.
        if (!super.isNetworkAvailable()) {
        } else if (this.isStopped()) {
            // A stopped player reports code 0 through ErrorTranslator instead of starting.
            ErrorTranslator.getInstance().dispatch(0);
        }else {
            Device device = getDeviceInfo();
            DeviceChannel deviceChannel = getStreamInfo();
            // Read once up front and handed to the session through setReady.
            boolean isActive = SettingsManager.getInstance().isActive();
            DeviceInfoEx deviceInfoEx;
            try {
                // Extended info is keyed by device serial and channel group id; an SDK failure is
                // routed through EzvizSdkErrorTable with the exception's own code and returns
                // false before any session is built.
                deviceInfoEx = SdkManager.getInstance().getDeviceInfoEx2(device.getSerial(), deviceChannel.getGroupId());
            } catch (BaseException e) {
                e.printStackTrace();
                Logger.error("BasePCReceiver","getDeviceInfoError ErrorCode" + e.getErrorCode());
                EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
                return ready;
            }
                // The password verifier must succeed first; on failure only a log line is written.
                // If enabled is set and searchRecordFiles returns false for the window, the empty
                // branch after it also returns false with no dispatch here.
                if (!EncryptPasswordVerifier.getInstance().loadInfo(device, deviceInfoEx)) {
                    Logger.error("BasePCReceiver", "回放获取设备验证码失败");
                } else if (this.enabled && !PlaybackRecordBusiness.getInstance().searchRecordFiles(device, deviceChannel, this.startTime, this.endTime, 0)) {
                } else {
                    //（1）获得STUN服务器的IP地址、端口
                    String casIp = AppManager.getInstance().getServerInfo().getStun1Addr();
                    // STUN address and port come from the app's server info, not from the device,
                    // so every channel uses the same pair.
                    int casPort = AppManager.getInstance().getServerInfo().getStun1Port();
                    //（2）创建PlayParams
                    PlayParams playParams = new PlayParams(deviceInfoEx.getIsEncrypt() == 1, device.getPassword());
                    //（3）创建目标TargetInfo
                    TargetInfo targetInfo = new TargetInfo(deviceChannel.getGroupId(), 1);
                    // With a belong device, every addressing field comes from that belong device
                    // and the target channel is getBelongNo; without one, they come from
                    // deviceInfoEx itself and the target keeps the channel group id.
                    boolean hasBelongDevice = deviceInfoEx.getBelongDevice() != null;
                    int belongNo;
                    if (!hasBelongDevice) {
                        playParams.setTextOne(deviceInfoEx.getBelongSerial());
                        playParams.setTextFour(deviceInfoEx.getDeviceID());
                        playParams.setTextTwo(deviceInfoEx.getDeviceIP());
                        playParams.setTextThree(deviceInfoEx.getLocalDeviceIp());
                        playParams.setNumberOne(deviceInfoEx.getCmdPort());
                        playParams.setNumberTwo(deviceInfoEx.getLocalCmdPort());
                        playParams.setNumberThree(deviceInfoEx.getStreamPort());
                        playParams.setNumberFour(deviceInfoEx.getLocalStreamPort());
                        playParams.setTextFour(deviceInfoEx.getDeviceID());
                        playParams.setTextFive(deviceInfoEx.getTtsIp());
                        playParams.setNumberFive(deviceInfoEx.getTtsPort());
                        playParams.setTextSix(deviceInfoEx.getCasIp());
                        playParams.setNumberSix(deviceInfoEx.getCasPort());
                        playParams.setTextSeven(deviceInfoEx.getVtmIp());
                        playParams.setNumberSeven(deviceInfoEx.getVtmPort());
                        targetInfo = new TargetInfo(deviceChannel.getGroupId(), 1);
                        targetInfo.setLabel(deviceInfoEx.getDeviceID());
                    } else {
                        playParams.setTextOne(deviceInfoEx.getBelongDevice().getBelongSerial());
                        playParams.setTextFour(deviceInfoEx.getBelongDevice().getDeviceID());
                        playParams.setTextTwo(deviceInfoEx.getBelongDevice().getDeviceIP());
                        playParams.setTextThree(deviceInfoEx.getBelongDevice().getLocalDeviceIp());
                        playParams.setNumberOne(deviceInfoEx.getBelongDevice().getCmdPort());
                        playParams.setNumberTwo(deviceInfoEx.getBelongDevice().getLocalCmdPort());
                        playParams.setNumberThree(deviceInfoEx.getBelongDevice().getStreamPort());
                        // NumberFour is also taken from the belong device.
                        playParams.setNumberFour(deviceInfoEx.getBelongDevice().getLocalStreamPort());
                        playParams.setTextFour(deviceInfoEx.getBelongDevice().getDeviceID());
                        playParams.setTextFive(deviceInfoEx.getBelongDevice().getTtsIp());
                        playParams.setNumberFive(deviceInfoEx.getBelongDevice().getTtsPort());
                        playParams.setTextSix(deviceInfoEx.getBelongDevice().getCasIp());
                        playParams.setNumberSix(deviceInfoEx.getBelongDevice().getCasPort());
                        playParams.setTextSeven(deviceInfoEx.getBelongDevice().getVtmIp());
                        playParams.setNumberSeven(deviceInfoEx.getBelongDevice().getVtmPort());
                        belongNo = deviceInfoEx.getBelongNo();
                        // The target number here is the belong number, not the group id used in
                        // the direct branch.
                        targetInfo = new TargetInfo(belongNo, 1);
                        targetInfo.setLabel(deviceInfoEx.getBelongDevice().getDeviceID());
                    }

                    EzvizStunInfo stunInfo = new EzvizStunInfo(casIp, casPort);
                    //（5）创建RangedPlayback(播放Session)
                    Calendar endTime = Calendar.getInstance();
                    // The session end is clamped to the earlier of the channel's end time and the
                    // requested end; for example a request ending 12:00 on a channel ending 11:30
                    // plays to 11:30. The local endTime shadows the field, so this.endTime stays
                    // as requested for later calls.
                    if (deviceChannel.getEndTime() < this.endTime.getTimeInMillis()) {
                        endTime.setTimeInMillis(deviceChannel.getEndTime());
                    } else {
                        endTime.setTimeInMillis(this.endTime.getTimeInMillis());
                    }
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Logger.info("CustomLog", "CustomLog B EZVIZ回放开始时间: "
                            + simpleDateFormat.format(this.startTime.getTimeInMillis())
                            + " 结束时间： " + simpleDateFormat.format(this.endTime.getTimeInMillis())
                            + " 调整后的结束时间： "  + simpleDateFormat.format(endTime.getTimeInMillis())
                    );
                    // The start is this.startTime itself while the end is the clamped local copy.
                    RangedPlaybackSession rangedPlaybackSession = new RangedPlaybackSession(getSurfaceView().getHolder(), playParams, targetInfo, stunInfo, this.startTime, endTime);
                    rangedPlaybackSession.setReady(isActive);
                    //（6）创建播放器
                    this.player = PlayerAdapterFactory.createAdapter(rangedPlaybackSession);
                    // On start failure the adapter's own ErrorPair is preferred; only when it
                    // gives none is code 1 dispatched.
                    if (!this.player.start4()) {
                        ErrorPair errorPair = this.player.getErrorInfo();
                        if (errorPair == null) {
                            ErrorTranslator.getInstance().dispatch(1);
                        } else {
                            ErrorTranslator.getInstance().setError(errorPair);
                            Logger.error("CustomLog", "BasePc.start()失败" + errorPair.getErrorCode());
                        }
                    } else {
                        // Display, progress and end callbacks are attached only after a successful
                        // start. The adapter is kept in this.player either way, so resetState can
                        // stop it.
                        this.player.setDisplayCallback(this.finishCallback);
                        this.player.setProgressCallback(this.progressCallback);
                        this.player.setEndCallback(this.errorCallback);
                        ready = true;
                    }
                }
        }
        return ready;
    }

    @Override
    public synchronized void resetState() {
        // Base reset runs first, then the stopped mark, so a later isNetworkAvailable sees
        // isStopped and dispatches code 0 instead of restarting. Both methods are synchronized on
        // this instance, so a reset cannot interleave with a start in progress.
        super.resetState();
        this.markStopped();
        if (null != player) {
            this.player.stop2();
            // Clearing the reference makes a repeated resetState skip stop2.
            this.player = null;
        }
    }

}
