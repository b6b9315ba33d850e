/*
 * Starts live viewing of a locally logged-in device channel with a LiveSession and forwards seek
 * and PTZ requests to the resulting adapter. isNetworkAvailable, which is synchronized, walks the
 * same guards as LocalPlayback and registers the stream with StreamConfigImpl through
 * prepareStream. It falls back from sub stream (index 1) to main stream (index 0) either before
 * starting, when the channel capability says so, or after start4 fails with one of a fixed set of
 * error codes. resetState stops the adapter and, only when one existed, clears the active flag and
 * removes the channel from LocalDeviceBusiness.
 */
package com.talbemex.hyuvms.business.playback.player;

import android.os.Handler;
import android.view.SurfaceView;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.settings.SettingsManager;
import com.talbemex.hyuvms.business.streamconfig.StreamConfigImpl;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.PlayerAdapterFactory;
import hik.pm.player.session.LiveSession;
import hik.pm.player.session.model.CodedStatus;
import hik.pm.player.session.model.IndexedTarget;

/**
 * @describe 无插件预览实现类
 */
public class LocalPreview extends BasePlayer {

    /**
     * 是否有预览视频
     */
    private boolean streamActive = false;

    public LocalPreview(SurfaceView cameraArea, DeviceSession deviceSession, LocalChannel localChannel, Handler handler) {
        super(cameraArea, deviceSession, localChannel, handler);
    }

    /**
     * Clears streamActive; called from resetState only when an adapter existed.
     */
    private void resetStreamFlag(LocalChannel entity) {
        if (streamActive) {
            streamActive = false;
        }
    }

    private void prepareStream(DeviceSession deviceSession, LocalChannel channel) {
        // Registers the device and channel with StreamConfigImpl, then runs isSameRecord on the
        // same pair; the same pair of calls follows each move to main stream.
        StreamConfigImpl.getInstance().addRecord(deviceSession, channel);
        StreamConfigImpl.getInstance().isSameRecord(deviceSession, channel);
    }

    /**
     * @describe 获取设备实体
     */
    private DeviceSession getDeviceInfo() {
        return (DeviceSession) videoInfo;
    }

    /**
     * @describe 获取视频接口实体
     */
    private LocalChannel getStreamInfo() {
        return (LocalChannel) cameraInfo;
    }

    @Override
    public boolean startAudio() {
        return false;
    }

    @Override
    public boolean stopAudio() {
        return false;
    }

    @Override
    public boolean seekTo(int progress, int total) {
        boolean ifSeek = false;
        // A missing player dispatches code 5607 and returns false.
        if (null == this.player) {
            ErrorTranslator.getInstance().dispatch(5607);
        } else {
            //播放特定进度的视频
            ifSeek = this.player.setRegion(progress, total);
            if (!ifSeek) {
                // When setRegion fails on a stopped player, no error is dispatched and only false
                // is returned.
                if (!isStopped()) {
                    ErrorPair errorPair = this.player.getErrorInfo();
                    if (errorPair == null) {
                        ErrorTranslator.getInstance().dispatch(1);
                    } else {
                        ErrorTranslator.getInstance().setError(errorPair);
                    }
                }
            }

        }
        return ifSeek;
    }

    @Override
    public boolean ptzControl(boolean openOrClose, int cmd, int param) {
        boolean res = false;
        //播放器为null
        if (null == this.player) {
            ErrorTranslator.getInstance().dispatch(5607);
        } else {
            //设置云台控制状态
            res = this.player.setZoom(openOrClose, cmd, param);
            if (!res) {
                if (!isStopped()) {
                    //停止播放
                    ErrorPair errorPair = this.player.getErrorInfo();
                    if (errorPair == null) {
                        ErrorTranslator.getInstance().dispatch(1);
                    } else {
                        ErrorTranslator.getInstance().setError(errorPair);
                    }
                }
            }

        }
        return res;
    }

    /**
     * @describe 预览
     */
    @Override
    public synchronized boolean isNetworkAvailable() {
        boolean ready = false;
        if (super.isNetworkAvailable()) {
            //判断设备是不是停止状态
            if (isStopped()) {
                // A stopped player dispatches code 0 rather than starting.
                ErrorTranslator.getInstance().dispatch(0);
            } else {
                //添加设备监控信息
                if (LocalDeviceBusiness.getInstance().isMonitored(getDeviceInfo())) {
                    // isOnline runs only when loginCount is exactly 1, as in LocalPlayback.
                    if (getDeviceInfo().getLoginCount() == 1) {
                        LocalDeviceBusiness.getInstance().isOnline(getDeviceInfo());
                    }

                    if (isStopped()) {
                        //移除通道实体
                        LocalDeviceBusiness.getInstance().removeChannel(getDeviceInfo());
                        // Unlike LocalPlayback, a stop found here dispatches code 0 after the
                        // channel is removed.
                        ErrorTranslator.getInstance().dispatch(0);
                    } else {
                        //获取视频登录实体信息
                        DeviceSession deviceSession = getDeviceInfo();
                        //获取通道实体信息
                        LocalChannel channel = getStreamInfo();
                        // The isActive setting, held here as isPassive, goes to setReady on both
                        // the first session and any fallback session.
                        boolean isPassive = SettingsManager.getInstance().isActive();
                        boolean isEncrypted = deviceSession.getLastError() == 1;
                        //获取设备验证码
                        String verifyCode = isEncrypted ? deviceSession.getNote() : null;
                        //存储验证码等信息
                        CodedStatus codedStatus = new CodedStatus(deviceSession.getChannelLimit(), isEncrypted, verifyCode);
                        //存储通道信息
                        IndexedTarget indexedTarget = new IndexedTarget(channel.getChannelNo(), channel.getType(), channel.getStreamIndex());
                        LiveSession liveSession = new LiveSession(getSurfaceView().getHolder(), codedStatus, indexedTarget);
                        liveSession.setReady(isPassive);
                        //创建播放器
                        this.player = PlayerAdapterFactory.createAdapter(liveSession);
                        // A null adapter returns false at once with no dispatch.
                        if (null == this.player) {
                            return false;
                        }
                        //判断是否回放准备就绪，错误处理
                        this.player.setStatusCallback(this.startCallback);

                        //获取播放器回放器错误信息监听
                        this.player.setStreamInfoCallback(this.resultCallback);
                        //一些数据信息准备
                        prepareStream(deviceSession, channel);

                        // Before starting, a channel on sub stream (1) whose capability reports
                        // isMainSupported false is removed from StreamConfigImpl and switched to
                        // main stream (0) on both the channel and indexedTarget.
                        Logger.info("", "开启预览前码流类型(0==主码流,1==子码流):" + channel.getStreamIndex());

                        //判断是不是启用子码流，并做一些处理
                        if (channel.getStreamIndex() == 1) {
                            //判断子码流是不是支持
                            if (!channel.getCapability().isMainSupported()) {
                                //删除子码流
                                StreamConfigImpl.getInstance().removeRecord(channel);
                                StreamConfigImpl.getInstance().isSameRecord(deviceSession, channel);
                                //使用主码流
                                channel.setStreamIndex(0);
                                indexedTarget.setStreamType(0);
                            }
                        }

                        //判断恢复播放是不是失败，处理播放错误信息
                        if (this.player.start4()) {
                            // Only a successful start sets streamActive, which resetState later
                            // clears.
                            this.streamActive = true;
                            ready = true;
                        } else {
                            //恢复播放失败
                            if (channel.getStreamIndex() == 1) {
                                ErrorPair errorPair = this.player.getErrorInfo();
                                // A retry on main stream is made only while still on sub stream
                                // and only for an ErrorPair whose code is 28, 23, 29, 404, 410,
                                // 416 or 91; any other code, or a null pair, goes straight to the
                                // error report below.
                                if (errorPair != null && ((28 == errorPair.getErrorCode()) || (23 == errorPair.getErrorCode()) || (29 == errorPair.getErrorCode()) || (404 == errorPair.getErrorCode()) || (410 == errorPair.getErrorCode()) || (416 == errorPair.getErrorCode()) || (91 == errorPair.getErrorCode()))) {
                                    //删除子码流信息
                                    StreamConfigImpl.getInstance().removeRecord(channel);
                                    StreamConfigImpl.getInstance().isSameRecord(deviceSession, channel);
                                    channel.setStreamIndex(0);
                                    indexedTarget.setStreamType(0);
                                    // The retry builds a new LiveSession and adapter from the same
                                    // codedStatus and the now main-stream target; no status
                                    // callback is set on this adapter.
                                    liveSession = new LiveSession(getSurfaceView().getHolder(), codedStatus, indexedTarget);
                                    liveSession.setReady(isPassive);
                                    this.player = PlayerAdapterFactory.createAdapter(liveSession);
                                    if (null == this.player) {
                                        return false;
                                    }

                                    this.player.setStreamInfoCallback(this.resultCallback);
                                    prepareStream(deviceSession, channel);
                                    //恢复播放，重新播放一遍
                                    if (this.player.start4()) {
                                        this.streamActive = true;
                                        // Either branch returns true, so a successful retry
                                        // returns before ready is read.
                                        if (channel.getCapability().isMainSupported()) {
                                            channel.getCapability().setMainSupported(true);
                                            return true;
                                        } else {
                                            return true;
                                        }
                                    }
                                }
                            }

                            // Reached on a non-retryable failure or when the retry's start4 also
                            // fails; the ErrorPair then comes from whichever adapter is current,
                            // the retry's if one was made.
                            ErrorPair errorPair = this.player.getErrorInfo();
                            if (errorPair == null) {
                                ErrorTranslator.getInstance().dispatch(1);
                            } else {
                                ErrorTranslator.getInstance().setError(errorPair);
                            }
                        }
                    }
                }
            }
        }
        return ready;
    }

    @Override
    public synchronized void resetState() {
        super.resetState();
        this.markStopped();
        if (this.player != null) {
            this.player.stop2();
            this.player = null;
            // Flag reset and channel removal happen only when an adapter existed, so a second
            // resetState does neither.
            this.resetStreamFlag(getStreamInfo());
            LocalDeviceBusiness.getInstance().removeChannel(getDeviceInfo());
        }
    }

}
