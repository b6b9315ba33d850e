/*
 * Starts live viewing for one channel through the same SDK-backed player stack as EzvizPlayback,
 * but with a ReplaySession that carries no time range. isNetworkAvailable, which is synchronized,
 * checks the base class and the stopped flag, loads extended device info, verifies the password,
 * fills PlayParams from the device's own addresses and starts an adapter. seekTo and ptzControl
 * forward to that adapter and report failures through ErrorTranslator. startAudio and stopAudio
 * return false, and resetState stops and releases the adapter.
 */
package com.talbemex.hyuvms.business.playback.player;

import android.os.Handler;
import android.view.SurfaceView;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.ddns.EncryptPasswordVerifier;
import com.talbemex.hyuvms.business.settings.SettingsManager;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.device.Device;

import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.main.AppManager;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.PlayerAdapterFactory;
import hik.pm.player.session.ReplaySession;
import hik.pm.player.session.model.EzvizStunInfo;
import hik.pm.player.session.model.PlayParams;
import hik.pm.player.session.model.TargetInfo;
import hik.pm.service.ezviz.error.EzvizSdkErrorTable;
import hik.pm.service.ezviz.sdk.SdkManager;

public class EzvizPreview extends BasePlayer {

    private int connectMode = 2;

    public EzvizPreview(SurfaceView cameraArea, Device device, DeviceChannel deviceChannel, Handler handler) {
        super(cameraArea, device, deviceChannel, handler);
    }

    /**
     * @describe 获取设备实体
     */
    private Device getDeviceInfo() {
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
        // Without a player, because it was never started or was reset, code 5607 is dispatched and
        // false returned. Otherwise setRegion's result is returned, and on failure the adapter's
        // ErrorPair is preferred over code 1.
        boolean ifSeek = false;
        if (null == this.player) {
            ErrorTranslator.getInstance().dispatch(5607);
        } else {
            // progress and total pass straight to the adapter; any scaling happens there.
            ifSeek = this.player.setRegion(progress, total);
            if (!ifSeek) {
                ErrorPair errorPair = this.player.getErrorInfo();
                if (errorPair == null) {
                    ErrorTranslator.getInstance().dispatch(1);
                } else {
                    ErrorTranslator.getInstance().setError(errorPair);
                }
            }
        }
        return ifSeek;
    }

    @Override
    public boolean ptzControl(boolean openOrClose, int cmd, int param) {
        // Same error flow as seekTo; setZoom receives the fixed value 2 as its third argument,
        // whatever param holds.
        boolean res = false;
        //播放器为null
        if (null == this.player) {
            ErrorTranslator.getInstance().dispatch(5607);
        } else {
            //设置云台控制状态
            res = this.player.setZoom(openOrClose, cmd, 2);
            if (!res) {
                //停止播放
                ErrorPair errorPair = this.player.getErrorInfo();
                if (errorPair == null) {
                    ErrorTranslator.getInstance().dispatch(1);
                } else {
                    ErrorTranslator.getInstance().setError(errorPair);
                }
            }
        }
        return res;
    }

    /**
     * @describe 开始预览
     */
    @Override
    public synchronized boolean isNetworkAvailable() {
        boolean ready = false;
        if (super.isNetworkAvailable()) {
            // A stopped player dispatches code 0 rather than starting.
            if (isStopped()) {
                ErrorTranslator.getInstance().dispatch(0);
            } else {
                Device device = getDeviceInfo();
                DeviceChannel deviceChannel = getStreamInfo();
                boolean isActive = SettingsManager.getInstance().isActive();
                DeviceInfoEx deviceInfoEx;
                try {
                    // An SDK exception is dispatched with its own code through EzvizSdkErrorTable
                    // and returns false before any session exists.
                    deviceInfoEx = SdkManager.getInstance().getDeviceInfoEx2(device.getSerial(), deviceChannel.getGroupId());
                } catch (BaseException e) {
                    e.printStackTrace();
                    Logger.error("BasePCReceiver", "getDeviceInfoError ErrorCode" + e.getErrorCode());
                    EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
                    return ready;
                }
                // A null result without an exception is reported as SDK code 120008. A false
                // loadInfo returns false with no dispatch or log.
                if (deviceInfoEx == null) {
                    EzvizSdkErrorTable.getInstance().dispatch(120008);
                    Logger.error("BasePCReceiver", "deviceINfoEx NULL");
                } else if (EncryptPasswordVerifier.getInstance().loadInfo(device, deviceInfoEx)) {
                    //（1）获得STUN服务器的IP地址、端口
                    String casIp = AppManager.getInstance().getServerInfo().getStun1Addr();
                    int casPort = AppManager.getInstance().getServerInfo().getStun1Port();
                    //（2）创建PlayParams
                    PlayParams playParams = new PlayParams(deviceInfoEx.getIsEncrypt() == 1, device.getPassword());
                    // Unlike playback there is no belong-device branch: TextOne takes the device
                    // id and every address comes from deviceInfoEx itself.
                    playParams.setTextOne(deviceInfoEx.getDeviceID());
                    playParams.setTextFour(deviceInfoEx.getDeviceID());
                    playParams.setTextTwo(deviceInfoEx.getDeviceIP());
                    playParams.setTextThree(deviceInfoEx.getLocalDeviceIp());
                    playParams.setNumberOne(deviceInfoEx.getCmdPort());
                    playParams.setNumberTwo(deviceInfoEx.getLocalCmdPort());
                    playParams.setNumberThree(deviceInfoEx.getStreamPort());
                    playParams.setNumberFour(deviceInfoEx.getLocalStreamPort());
                    playParams.setTextFive(deviceInfoEx.getTtsIp());
                    playParams.setNumberFive(deviceInfoEx.getTtsPort());
                    playParams.setTextSix(deviceInfoEx.getCasIp());
                    playParams.setNumberSix(deviceInfoEx.getCasPort());
                    playParams.setTextSeven(deviceInfoEx.getVtmIp());
                    playParams.setNumberSeven(deviceInfoEx.getVtmPort());
                    TargetInfo targetInfo = new TargetInfo(deviceChannel.getGroupId(), 1);
                    targetInfo.setLabel(deviceInfoEx.getDeviceID());
                    // The channel serial is set after the device id, so it is the last label
                    // applied to the target.
                    targetInfo.setLabel(deviceChannel.getSerial());
                    EzvizStunInfo stunInfo = new EzvizStunInfo(casIp, casPort);
                    //（5）创建ReplaySession(播放Session)
                    ReplaySession replaySession = new ReplaySession(getSurfaceView().getHolder(), playParams, targetInfo, stunInfo);
                    // The isActive setting read earlier is passed to the session before the
                    // adapter is created.
                    replaySession.setReady(isActive);
                    //配置播放器
                    this.player = PlayerAdapterFactory.createAdapter(replaySession);
                    // Only a successful start gets the status callback; no progress or end
                    // callbacks are attached here.
                    if (!player.start4()) {
                        //播放失败
                        ErrorPair errorPair = this.player.getErrorInfo();
                        if (errorPair == null) {
                            ErrorTranslator.getInstance().dispatch(1);
                        } else {
                            Logger.info("CustomLog", "播放错误");
                            ErrorTranslator.getInstance().setError(errorPair);
                        }
                    } else {
                        //预览准备就绪
                        this.player.setStatusCallback(startCallback);
                        ready = true;
                    }
                }
            }
        }

        return ready;
    }

    @Override
    public boolean startAudio() {
        // Both audio methods return false without touching the player.
        return false;

    }

    @Override
    public boolean stopAudio() {
        return false;
    }

    @Override
    public synchronized void resetState() {
        // Same teardown order as playback: base reset, stopped mark, then stop2 and a null
        // reference so a second call skips the stop.
        super.resetState();
        this.markStopped();
        if (null != player) {
            this.player.stop2();
            this.player = null;
        }
    }

}
