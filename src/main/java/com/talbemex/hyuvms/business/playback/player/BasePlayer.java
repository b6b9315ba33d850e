/*
 * Abstract base for a video player that wraps a PlaybackController held in the protected player
 * field, which this class reads but never assigns, bound to one device, one channel, a SurfaceView
 * and an Android Handler. Most operations share one shape: with no player they dispatch code 5607
 * and return false or 0; otherwise they call one controller method and, on failure, report the
 * controller's ErrorPair or code 1. The constructor runs initCallbacks, whose callbacks reach the
 * listeners registered through the setters by posting onto the handler, so listeners run on that
 * handler's thread.
 */
package com.talbemex.hyuvms.business.playback.player;

import android.os.Handler;
import android.view.SurfaceView;

import com.talbemex.hyuvms.business.preview3.PreviewParams;
import com.talbemex.hyuvms.business.preview3.Region;
import com.talbemex.hyuvms.business.preview.ImageSaver;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.device.BaseDevice;
import com.talbemex.hyuvms.util.AppPaths;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.common.constant.ResultCodes;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.session.model.DisplayRegion;
import hik.pm.player.session.model.FireDetection;
import hik.pm.player.session.model.FisheyeParams;
import hik.pm.player.session.model.HeatRegion;
import hik.pm.player.session.model.PlaybackMode;
import hik.pm.liveview.EncryptCheckerAlt;
import hik.pm.liveview.FrameData;
import hik.pm.liveview.PlaybackController;
import hik.pm.player.core.record.RecordListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * 视频基础播放类
 *
 */
public abstract class BasePlayer {
    protected BaseDevice videoInfo = null; //当前设备信息
    protected BaseChannel cameraInfo = null; //当前摄像头信息

    protected PlaybackController player; //实际播放对象
    /**
     * Of the callback objects built in initCallbacks, only playerCallback is registered on the
     * controller by this class, in prepareRecord; the others are exposed to subclasses through
     * these protected fields.
     */
    protected RecordListener.SegmentListener playerCallback = null;
    protected RecordListener.FileCallback fileCallback = null;

    /**
     * Set only by markStopped and never cleared in this class, so once set isStopped stays true
     * for this instance.
     */
    protected boolean stopped = false;

    protected PlaybackController.StatusCallback startCallback = null; //播放回调
    protected PlaybackController.FinishCallback finishCallback = null; //结束回调
    private ReadyListener readyListener = null; //结束监听器
    protected PlaybackController.ProgressCallback progressCallback = null; //播放进度回调
    protected PlaybackController.EndCallback errorCallback = null; //播放异常回调
    private ErrorListener errorListener = null; //异常监听器
    private StopListener stopListener = null;

    /**
     * Despite its name this holds the ProgressListener; while it is null, progressCallback neither
     * notifies anyone nor updates the channel's total.
     */
    private ProgressListener queue = null;

    protected final Calendar startTime = Calendar.getInstance(); //开始时间
    protected final Calendar endTime = Calendar.getInstance(); //结束时间
    protected boolean enabled = true; //是否可用
    protected Handler handler = null;
    /**
     * Stays -1 until setErrorCode runs, either directly or from errorCallback or startCallback.
     */
    private int errorCode = -1; //错误代码
    private SurfaceView surfaceView;

    protected PlaybackController.StreamInfoCallback resultCallback = null;
    private ResultListener resultListener = null;

    /**
     * 构造函数
     */
    public BasePlayer(SurfaceView view, BaseDevice device, BaseChannel channel, Handler handler) {
        // The handler must be non-null whenever a listener is registered, because every callback
        // built by initCallbacks posts onto it before calling the listener.
        this.surfaceView = view;
        this.videoInfo = device;
        this.cameraInfo = channel;
        this.handler = handler;

        initCallbacks();
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setQueue(ProgressListener queue) {
        this.queue = queue;
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    /**
     * 开始播放
     */
    public boolean startStream(int splitMode) {
        // 5607 is the code every operation in this class dispatches when no controller is present.
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        // Failure pattern used throughout: report getErrorInfo() if it is non-null, otherwise report code 1,
        // and return false.
        if (!player.setVolume(splitMode)) {
            ErrorPair error = player.getErrorInfo();
            if (error == null) {
                ErrorTranslator.getInstance().dispatch(1);
            } else {
                ErrorTranslator.getInstance().setError(error);
            }
            return false;
        }
        return true;
    }

    public abstract boolean seekTo(int index, int splitMode);

    /**
     * 配置播放参数
     */
    public boolean applyParams(PreviewParams params) {
        // The params check comes before the player check, so a null params reports 5606 even when
        // there is also no controller.
        if (params == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        // Copies the eight image settings into FisheyeParams in constructor order, brightness
        // through gain; a false result from setDecodeOptions is returned without dispatching any
        // error.
        FisheyeParams temp = new FisheyeParams(params.getBrightness(), params.getHue(), params.getContrast(),
                params.getSaturation(), params.getSharpness(), params.getNoiseThreshold(), params.getSmoothing(), params.getGain());
        return player.setDecodeOptions(temp);
    }

    /**
     * 设置播放模式
     */
    public boolean setPlaybackMode(PlaybackMode playbackMode) {
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        // The player must also be an EncryptCheckerAlt, otherwise this cast throws
        // ClassCastException.
        EncryptCheckerAlt checker = (EncryptCheckerAlt) player;
        // A true result returns at once; on false the ErrorPair is taken from player, so the
        // ErrorPair-or-code-1 rule applies here too.
        if (checker.setDataConfig(playbackMode)) {
            return true;
        }
        ErrorPair error = player.getErrorInfo();
        if (error == null) {
            ErrorTranslator.getInstance().dispatch(1);
        } else {
            ErrorTranslator.getInstance().setError(error);
        }
        return false;
    }

    /**
     * 播放云台控制
     */
    public abstract boolean ptzControl(boolean isPtz3, int key, int value);

    /**
     * 设置显示区域，关闭时不传区域
     */
    public boolean setZoomArea(boolean subMode, Region videoPram, Region voicePram) {
        // Unlike most operations, a missing controller here returns false without dispatching
        // 5607.
        if (player == null) {
            return false;
        }
        // When subMode is true both Region arguments must be non-null, since their left, top,
        // right and bottom are read; when false they are never read, so callers may pass null.
        if (subMode) {
            DisplayRegion region = new DisplayRegion(videoPram.getLeft(), videoPram.getTop(), videoPram.getRight(), videoPram.getBottom());
            DisplayRegion region1 = new DisplayRegion(voicePram.getLeft(), voicePram.getTop(), voicePram.getRight(), voicePram.getBottom());
            return player.setCropRegion(subMode, region, region1);
        } else {
            return player.setCropRegion(subMode, null, null);
        }
    }

    public BaseDevice getVideoInfo() {
        return videoInfo;
    }

    /**
     * 停止播放
     */
    public boolean stopStream(int splitMode) {
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        if (!player.setMute(splitMode)) {
            ErrorPair error = player.getErrorInfo();
            if (error == null) {
                ErrorTranslator.getInstance().dispatch(1);
            } else {
                ErrorTranslator.getInstance().setError(error);
            }
            return false;
        }
        return true;
    }

    public BaseChannel getCameraInfo() {
        return cameraInfo;
    }

    /**
     * 暂停播放
     */
    public boolean pauseStream(int index) {
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        if (!player.setAudioEnabled(index)) {
            ErrorPair error = player.getErrorInfo();
            if (error == null) {
                ErrorTranslator.getInstance().dispatch(1);
            } else {
                ErrorTranslator.getInstance().setError(error);
            }
            return false;
        }
        return true;
    }

    /**
     * 保存截屏
     */
    public boolean saveThumbnail() {
        // Returns false silently with no controller, without dispatching any code.
        if (player == null) {
            return false;
        }
        // videoInfo and cameraInfo must be non-null; the device name and channel type give one
        // base name from which both the raw-data path and the image path are derived.
        String outPath = AppPaths.buildPictureName(videoInfo.getName(), cameraInfo.getType());
        String videoPath = AppPaths.getPicturePath(outPath);
        String imagePath = AppPaths.buildImagePath(outPath, true);
        FrameData data = player.getStatistics();
        // Short-circuits in order: no frame or a null raw-data path returns false before anything
        // is written; the image is saved before the raw data, so a failed image save skips the raw
        // write, while a failed raw write leaves the image file behind.
        return data != null && videoPath != null && ImageSaver.getInstance().saveImage(data, imagePath) && ImageSaver.getInstance().saveRawData(data, videoPath);
    }

    /**
     * 播放进度控制
     */
    public void setSpeed(int value) {
        // Returns nothing, so a failed setBufferSize call is not reported to the caller.
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return;
        }
        player.setBufferSize(value);
    }

    /**
     * 准备录像
     */
    public boolean prepareRecord() {
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607); //播放器未开启
            return false;
        }
        // Same naming as saveThumbnail: one base name yields the recording directory path and the
        // thumbnail path.
        String outPath = AppPaths.buildPictureName(videoInfo.getName(), cameraInfo.getType());
        //本地存储路径
        String vedioPath = AppPaths.buildDirPath(outPath, true);
        //缩略图存储路径
        String pictruePath = AppPaths.buildImagePath(outPath, true);
        // Order matters: setProperty(path, username) must succeed before playerCallback is registered.
        // The thumbnail step runs only when isPlaying() is false.
        boolean flag = player.setProperty(vedioPath, videoInfo.getPassword());
        if (!flag) {
            ErrorPair error = player.getErrorInfo();
            if (error == null) {
                ErrorTranslator.getInstance().dispatch(1); //失败
            } else {
                ErrorTranslator.getInstance().setError(error);
            }
            return false;
        }
        player.setSegmentListener(playerCallback);
        // When player.isPlaying() is true, the method returns true without taking a thumbnail.
        if (!player.isPlaying()) {
            FrameData data = player.getStatistics();
            if (data == null) {
                ErrorPair error = player.getErrorInfo();
                if (error == null) {
                    ErrorTranslator.getInstance().dispatch(1); //失败
                } else {
                    ErrorTranslator.getInstance().setError(error);
                }
                // isRecording() is called before every false return after setProperty(path, username)
                // has succeeded.
                player.isRecording();
                return false;
            }
            // A frame was available but the image could not be written, so 5501 is dispatched
            // instead of the controller's error.
            if (!ImageSaver.getInstance().saveImage(data, pictruePath)) {
                ErrorTranslator.getInstance().dispatch(5501); //缩略图保存失败
                player.isRecording(); //结束录像
                return false;
            }
        }
        return true;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean resume() {
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        // Uses the common pattern around player.isRecording(): on false, the controller's
        // ErrorPair is reported, or code 1 when it has none.
        if (!player.isRecording()) {
            ErrorPair error = player.getErrorInfo();
            if (error == null) {
                ErrorTranslator.getInstance().dispatch(1);
            } else {
                ErrorTranslator.getInstance().setError(error);
            }
            return false;
        }
        return true;
    }

    public boolean isNetworkAvailable() {//检查网络状态
        // Needs no controller; a lost connection dispatches 5600 and returns false.
        if (!NetworkUtils.isNetworkConnected()) {
            ErrorTranslator.getInstance().dispatch(5600); //网络连接错误
            return false;
        }
        return true;
    }

    /**
     * 重置为初始状态
     */
    public void resetState() {
        // cameraInfo must be non-null; the busy count is adjusted down before the recording flag
        // is cleared.
        cameraInfo.adjustBusyCount(false);
        cameraInfo.setRecording(false);
    }

    public boolean startAudio() {
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        if (!player.pause2()) {
            ErrorPair error = player.getErrorInfo();
            if (error == null) {
                ErrorTranslator.getInstance().dispatch(1);
            } else {
                ErrorTranslator.getInstance().setError(error);
            }
            return false;
        }
        return true;
    }

    public boolean stopAudio() {
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        if (!player.resume()) {
            ErrorPair error = player.getErrorInfo();
            if (error == null) {
                ErrorTranslator.getInstance().dispatch(1);
            } else {
                ErrorTranslator.getInstance().setError(error);
            }
            return false;
        }
        return true;
    }

    /**
     * 获取当前录像时间
     */
    public long getPlaybackTime() {
        // Returns 0 with no controller, and unlike most operations dispatches no error.
        if (player != null) {
            return player.getTotalBytes();
        } else {
            return 0;
        }
    }

    /**
     * 开始通话
     */
    public boolean startTalk() {
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        if (!player.playSound2()) {
            ErrorPair error = player.getErrorInfo();
            if (error == null) {
                ErrorTranslator.getInstance().dispatch(1);
            } else {
                ErrorTranslator.getInstance().setError(error);
            }
            return false;
        }
        return true;
    }

    /**
     * 判断播放状态
     */
    public boolean isPlaying() {
        // A false result cannot by itself tell "no controller" from "not on"; only the dispatched
        // 5607 marks the first case.
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        return player.isSoundOn();
    }

    public boolean stopCapture() {
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        if (!player.isPaused()) {
            ErrorPair error = player.getErrorInfo();
            if (error == null) {
                ErrorTranslator.getInstance().dispatch(1);
            } else {
                ErrorTranslator.getInstance().setError(error);
            }
            return false;
        }
        return true;
    }

    public void markStopped() {
        this.stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void initCallbacks() {
        //结束回调，通过 handler 通知监听器
        finishCallback = new PlaybackController.FinishCallback() {
            @Override
            public void onFinish() {
                // readyListener is checked when the controller fires and read again inside the
                // posted Runnable on the handler thread.
                if (readyListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            readyListener.onReady(BasePlayer.this);
                        }
                    });
                }
            }
        };

        //播放进度回调，记录进度后通过 handler 通知监听器
        progressCallback = new PlaybackController.ProgressCallback() {
            @Override
            public void onTimeChanged(long progress) {
                // The progress value is stored on the channel on the thread that fired the
                // callback, before the post, so the listener already sees the updated total.
                if (queue != null) {
                    getCameraInfo().setTotalBytes(progress);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            queue.onProgress(BasePlayer.this);
                        }
                    });
                }
            }
        };

        resultCallback = new PlaybackController.StreamInfoCallback() {
            @Override
            public void onStreamInfo(final List<FireDetection> list, final List<HeatRegion> list2) {
                // The same list references received from the controller are handed to the listener
                // later, on the handler thread.
                if (resultListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(BasePlayer.this, list, list2);
                        }
                    });
                }
            }
        };

        //录像回调：保存缩略图后返回录像路径，失败时返回 null
        playerCallback = new RecordListener.SegmentListener() {
            @Override
            public String getNextPath() {
                // A fresh base name is built for every segment; the directory path is returned
                // only when a frame was available and its thumbnail saved, otherwise null.
                String outPath = AppPaths.buildPictureName(videoInfo.getName(), cameraInfo.getType());
                String vedioPath = AppPaths.buildDirPath(outPath, true);
                String pictruePath = AppPaths.buildImagePath(outPath, true);
                FrameData data = player.getStatistics();
                boolean result = false;
                if (data != null) {
                    result = ImageSaver.getInstance().saveImage(data, pictruePath);
                }
                if (result) {
                    return vedioPath;
                } else {
                    return null;
                }
            }

            @Override
            public void onLowSpace() {
                // A low-space signal from recording is turned into StopListener.onStop on the
                // handler thread; nothing happens when no listener is set.
                if (stopListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopListener.onStop(BasePlayer.this);
                        }
                    });
                }
            }
        };

        //文件类回调处理
        fileCallback = new RecordListener.FileCallback() {
            @Override
            public void onFileSaved(File file) {
                // The thumbnail cleanup runs only when deleting the recording succeeds; for
                // example "abc.mp4" becomes "abc", which is passed to buildImagePath with false.
                // Every ".mp4" in the name is removed, not just the suffix.
                if (file.delete()) {
                    //如果录像文件被删除，同时将对于的缓存文件也同步删除
                    String pictruePath = AppPaths.buildImagePath(file.getName().replace(".mp4", ""), false);
                    File FolderPath = new File(pictruePath);
                    if (FolderPath.exists()) {
                        if (!FolderPath.delete()) {
                            Logger.e("BasePCReceiver", "缩略图删除失败。。。");
                        }
                    }
                    //录像文件夹为空时一并删除
                    String recordPath = AppPaths.getRecordDir();
                    File recordDirPath = new File(recordPath);
                    if (recordDirPath.exists()) {
                        if (recordDirPath.isDirectory()) {
                            if (recordDirPath.list() != null) {
                                if (recordDirPath.list().length == 0) {
                                    if (!recordDirPath.delete()) {
                                        Logger.e("BasePCReceiver", "录像文件夹删除失败。。。");
                                    }
                                }
                            }
                        }
                    }

                }
            }
        };

        errorCallback = new PlaybackController.EndCallback() {
            @Override
            public void onError() {
                if (errorListener != null) {
                    // error must be non-null here, or getErrorCode() throws NullPointerException.
                    ErrorPair error = player.getErrorInfo();
                    // SDK code 5902 maps to ResultCodes.SECONDARY_CODE and 5901 to
                    // ResultCodes.PRIMARY_CODE, while any other code is stored unchanged, e.g. 7
                    // stays 7.
                    int errorCode, sdkErrorCode = error.getErrorCode();
                    if (sdkErrorCode == 5902) {
                        errorCode = ResultCodes.SECONDARY_CODE;
                        setErrorCode(errorCode);
                    } else if (sdkErrorCode == 5901) {
                        errorCode = ResultCodes.PRIMARY_CODE;
                        setErrorCode(errorCode);
                    } else {
                        errorCode = sdkErrorCode;
                        setErrorCode(errorCode);
                    }

                    // The code is stored before posting, so getErrorCode called from
                    // ErrorListener.onError returns the mapped value.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorListener.onError(BasePlayer.this);
                        }
                    });
                }
            }
        };

        startCallback = new PlaybackController.StatusCallback() {
            @Override
            public void notifyError(final int status) {
                if (errorListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only statuses 5902 and 5901 reach the listener, with the same
                            // mapping as errorCallback; any other status is dropped. The code is
                            // set on the handler thread just before onError.
                            if (status == 5902) {
                                setErrorCode(ResultCodes.SECONDARY_CODE);
                                errorListener.onError(BasePlayer.this);
                            } else if (status == 5901) {
                                setErrorCode(ResultCodes.PRIMARY_CODE);
                                errorListener.onError(BasePlayer.this);
                            }
                        }
                    });
                }
            }
        };
    }

    public int getProgress() {
        // Returns 0 and dispatches 5607 with no controller; otherwise returns the controller's
        // getFrameRate value.
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return 0;
        }
        return player.getFrameRate();
    }

    /**
     * 判断录像状态
     */
    public boolean isRecording() {
        if (player == null) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }
        return player.isPlaying();
    }

    public int getErrorCode() {
        // Returns -1 when no code has been stored yet.
        return errorCode;
    }

    //播放进度监听器
    public interface ProgressListener {
        /**
         * Called on the handler thread after the channel's total has been updated with the new
         * progress.
         */
        void onProgress(BasePlayer basePlayer);
    }

    //结束回调监听器
    public interface ReadyListener {
        /**
         * Called on the handler thread when the controller reports a finish.
         */
        void onReady(BasePlayer basePlayer);
    }

    public interface ResultListener {
        void onResult(BasePlayer basePlayer, List<FireDetection> list, List<HeatRegion> list2);
    }

    //异常监听器
    public interface ErrorListener {
        /**
         * Implementations can read getErrorCode for the mapped code stored before this call.
         */
        void onError(BasePlayer basePlayer);
    }

    public interface StopListener {
        /**
         * Triggered only by the low-space signal of the recording segment callback.
         */
        void onStop(BasePlayer basePlayer);
    }
}
