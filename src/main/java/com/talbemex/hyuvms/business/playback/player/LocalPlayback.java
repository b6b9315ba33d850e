package com.talbemex.hyuvms.business.playback.player;

import android.os.Handler;
import android.view.SurfaceView;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.capture.LocalRecordBusiness;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.playback.impl.PlaybackQualityServiceImpl;
import com.talbemex.hyuvms.business.settings.SettingsManager;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.PlayerAdapterFactory;
import hik.pm.player.session.TimeRangeSession;
import hik.pm.player.session.model.CodedStatus;
import hik.pm.player.session.model.IndexedTarget;

import java.util.Calendar;

/**
 * Local playback of a time range, with optional record search before playing. Seek and PTZ are not
 * offered.
 */
public class LocalPlayback extends BasePlayer {

    /**
     * @describe 是否有录像文件/回放视频
     */
    private boolean streamActive = false;

    /**
     * @describe 构造方法
     */
    public LocalPlayback(SurfaceView cameraArea, DeviceSession videoInfo, LocalChannel cameraInfo, Calendar startTime, Calendar endTime, boolean covered, Handler bridge) {
        // Only the millisecond values are copied into the existing start and end fields, so later
        // edits to the caller's Calendar objects do not change this range.
        super(cameraArea, videoInfo, cameraInfo, bridge);
        this.startTime.setTimeInMillis(startTime.getTimeInMillis());
        this.endTime.setTimeInMillis(endTime.getTimeInMillis());
        this.enabled = covered;
    }

    /**
     * Clears the playback flag; the channel argument is not read.
     */
    private void resetStreamFlag(LocalChannel entity) {
        if (this.streamActive) {
            this.streamActive = false;
        }

    }

    /**
     * Marks the stream active. It is called only after a successful resume.
     */
    private void prepareStream(DeviceSession deviceSession, LocalChannel channel) {
        PlaybackQualityServiceImpl.getInstance().matchesRecord(deviceSession, channel);
        this.streamActive = true;
    }

    /**
     * @describe 获取设备实体
     */
    private DeviceSession getDeviceInfo() {
        return (DeviceSession) videoInfo;
    }

    /**
     * @describe 获取视频流信息实体
     */
    private LocalChannel getStreamInfo() {
        return (LocalChannel) cameraInfo;
    }


    @Override
    public boolean seekTo(int progress, int total) {
        return false;
    }


    @Override
    public boolean ptzControl(boolean openOrClose, int cmd, int param) {
        return false;
    }


    @Override
    public synchronized boolean isNetworkAvailable() {
        // Three conditions (network unavailable, stopped, device not monitored) each return false
        // with nothing reported.
        boolean ready = false;
        if (!super.isNetworkAvailable()) {
        } else if (this.isStopped()) {
        } else if (!LocalDeviceBusiness.getInstance().isMonitored(this.getDeviceInfo())) {
        } else {
            if (getDeviceInfo().getLoginCount() == 1) {
                LocalDeviceBusiness.getInstance().isOnline(getDeviceInfo());
            }

            // Checked again after the device calls; a stop here removes the channel instead of
            // building a session.
            if (this.isStopped()) {
                LocalDeviceBusiness.getInstance().removeChannel(this.getDeviceInfo());
            } else {
                DeviceSession deviceSession = this.getDeviceInfo();
                LocalChannel channel = this.getStreamInfo();
                // When enabled, the record search must succeed before playback; a failed search is
                // only logged. When disabled, the search is skipped.
                if (this.enabled && !LocalRecordBusiness.getInstance().searchRecords(deviceSession.getChannelLimit(), channel, this.startTime, this.endTime)) {
                    Logger.error("BasePCReceiver","搜索录像文件失败");
                } else {
                    boolean isEncrypted = deviceSession.getLastError() == 1;
                    String verifyCode = isEncrypted ? deviceSession.getNote() : null;
                    CodedStatus codedStatus = new CodedStatus(deviceSession.getChannelLimit(), isEncrypted, verifyCode);
                    IndexedTarget indexedTarget = new IndexedTarget(channel.getChannelNo(), channel.getType(), channel.getStreamIndex());
                    TimeRangeSession session = new TimeRangeSession(getSurfaceView().getHolder(), codedStatus, indexedTarget, this.startTime, this.endTime);
                    session.setReady(SettingsManager.getInstance().isActive());
                    // A playback mode is applied only when the channel has one; otherwise the
                    // session keeps its default.
                    hik.pm.player.core.session.model.playback.PlaybackMode currentStream = channel.getCurrentStream();
                    if (currentStream != null) {
                        session.setPlaybackState(true, currentStream);
                    }
                    this.adapter = PlayerAdapterFactory.createAdapter(session);
                    // The result listener is set before resume. The stop, progress and error
                    // listeners are attached only after resume succeeds.
                    this.adapter.setResultListener(this.resultCallback);
                    if (!this.adapter.resume()) {
                        ErrorPair errorPair = this.adapter.stopCapture();
                        if (errorPair == null) {
                            ErrorTranslator.getInstance().dispatch(1);
                        } else {
                            ErrorTranslator.getInstance().setError(errorPair);
                        }
                    } else {
                        this.prepareStream(deviceSession, channel);
                        this.adapter.setStopListener(this.finishCallback);
                        this.adapter.setProgressListener(this.progressCallback);
                        this.adapter.setErrorListener(this.errorCallback);
                        ready = true;
                    }
                }
            }
        }

        return ready;
    }

    /**
     * Unlike the preview players, the flag reset and channel removal run even when no adapter
     * exists.
     */
    @Override
    public synchronized void resetState() {
        super.resetState();
        this.markStopped();
        if (this.adapter != null) {
            this.adapter.isNetworkAvailable();
            this.adapter = null;
        }
        this.resetStreamFlag(getStreamInfo());
        LocalDeviceBusiness.getInstance().removeChannel(getDeviceInfo());
    }

}
