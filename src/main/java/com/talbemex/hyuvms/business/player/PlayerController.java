/*
 * Wraps one playback adapter for a recorded file drawn on a SurfaceHolder. It tracks a stopped,
 * playing or paused state and offers seek, pause, resume, snapshot and query calls. startPlay must
 * run first: it parses the camera name and channel from the file path, builds the adapter and
 * routes its finish and stream-info callbacks to this object's listeners. Each method that touches
 * the player checks the field first and falls back to false or 0 when it is null, which is also
 * the case after stop. The playback calls are synchronized on this instance, and state and player
 * are volatile so the unsynchronized getters see current values.
 */
package com.talbemex.hyuvms.business.player;

import android.view.SurfaceHolder;

import com.talbemex.hyuvms.util.AppPaths;
import com.talbemex.hyuvms.business.preview.ImageSaver;
import com.talbemex.hyuvms.business.settings.SettingsManager;
import com.talbemex.hyuvms.manager.media.MediaRepository;
import com.talbemex.hyuvms.entity.MediaItem;

import hik.pm.player.PlayerAdapterFactory;
import hik.pm.player.session.model.FireDetection;
import hik.pm.player.session.model.HeatRegion;
import hik.pm.player.session.UrlSession;
import hik.pm.liveview.FrameData;
import hik.pm.liveview.PlaybackController;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PlayerController {
    /**
     * Channel number parsed from the file name, 0 by default; it keeps its previous value when a
     * path does not parse or the channel part is not numeric.
     */
    private int channelIndex;
    private FinishListener finishListener;

    public interface FinishListener {
        void onFinished();
    }

    /**
     * Values reported by getState: startPlay and resume set PLAYING, pause sets PAUSED and stop
     * sets STOPPED.
     */
    private static final int PAUSED = 2;
    private static final int PLAYING = 1;
    private static final int STOPPED = 0;

    private String cameraName;
    private volatile int state = STOPPED;

    private PlaybackController.StreamInfoCallback frameListener = null;

    /**
     * 从文件名中解析出相机名和通道号
     *
     * @param name 文件名
     */
    private void parseFileName(final String name) {
        // Example: for "/v/Cam_A_2_clip.mp4" the text after the last separator is
        // "Cam_A_2_clip.mp4". Cutting at its last underscore gives "Cam_A_2", and cutting that at
        // its last underscore yields camera "Cam_A" and channel 2. A path with no separator leaves
        // both fields unchanged.
        final int start = name.lastIndexOf(File.separator);
        if (-1 != start) {
            final String s1 = name.substring(start + 1);
            final int index = s1.lastIndexOf("_");
            if (index >= 1) {
                final String s2 = s1.substring(0, index);
                final int index2 = s2.lastIndexOf("_");
                // Needs an underscore with text after it, so "Cam_" or "Cam" changes nothing;
                // cameraName is assigned before the number is parsed, so a non-numeric channel
                // still updates the name.
                if (index2 >= 0 && index2 != s2.length() - 1) {
                    this.cameraName = s2.substring(0, index2);
                    try {
                        channelIndex = Integer.parseInt(s2.substring(index2 + 1));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    }

    //通知视频播放结束
    private void notifyFinished() {
        if (finishListener != null) {
            finishListener.onFinished();
        }
    }

    public int getState() {
        return state;
    }

    public void setFinishListener(final FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setFrameListener(PlaybackController.StreamInfoCallback frameListener) {
        this.frameListener = frameListener;
    }

    private volatile PlaybackController player;

    public synchronized boolean seekByRatio(final double percent) {
        boolean result = false;
        if (null != player) {
            final long duration = player.getDuration();
            if (duration > 0) {
                // Percent is not range-checked: with duration 120000 and percent 0.25 the target
                // is 30000. The method returns false when the duration is not positive.
                result = player.seek((long)(duration * percent));
            }
        }
        return result;
    }

    public synchronized boolean startPlay(final String filePath, final SurfaceHolder sh) {
        boolean result = false;
        if (null != sh) {
            // The camera name and channel parsed here are what savePicture later uses to name
            // snapshots.
            parseFileName(filePath);
            UrlSession urlSession = new UrlSession(sh, filePath);
            urlSession.setReady(SettingsManager.getInstance().isActive());
            this.player = PlayerAdapterFactory.createAdapter(urlSession);
            if (this.player.start4()) {
                this.player.setDisplayCallback(new PlaybackController.FinishCallback() {
                    @Override
                    public void onFinish() {
                        //通知播放完成
                        notifyFinished();
                    }
                });
                this.player.setStreamInfoCallback(frameListener);
                // The wrapper reads frameListener on every callback, so a listener set after
                // startPlay is still used and a null listener is skipped.
                this.player.setStreamInfoCallback(new PlaybackController.StreamInfoCallback() {
                    @Override
                    public void onStreamInfo(List<FireDetection> fireDetections, List<HeatRegion> heatRegions) {
                        if (PlayerController.this.frameListener!=null){
                            PlayerController.this.frameListener.onStreamInfo(fireDetections,heatRegions);
                        }
                    }
                });

                // State becomes PLAYING only after start4 succeeds; otherwise the method returns
                // false and state keeps its previous value.
                this.state = PLAYING;
                result = true;
            }
        }
        return result;
    }

    public int getPlayPosition() {
        return null == player ? 0 : this.player.getFrameRate();
    }

    public synchronized void stop() {
        if (null != player) {
            player.stop2();
            // Clearing the field makes every query return its default and lets startPlay build a
            // new adapter; with no player this method does nothing.
            player = null;
            state = STOPPED;
        }
    }

    public synchronized boolean pause() {
        boolean result = false;
        if (null != player) {
            // State changes only when the adapter reports success, so a failed pause leaves
            // getState as it was.
            if(player.pause2()) {
                state = PAUSED;
                result = true;
            }
        }
        return result;
    }

    public synchronized boolean resume() {
        boolean result = false;
        if (null != player) {
            if (player.resume()) {
                state = PLAYING;
                result = true;
            }
        }
        return result;
    }

    public synchronized boolean isReady() {
        return null == player ? false : this.player.playSound2();
    }

    public synchronized boolean isSeekable() {
        return null == player ? false : this.player.isPaused();
    }

    public synchronized boolean isFinished() {
        return null == player ? false : this.player.isSoundOn();
    }

    public synchronized long getDuration() {
        return null == player ? 0 : this.player.getDuration();
    }

    public synchronized int getProgress() {
        return null == player ? 0 : this.player.getPlayedTime2();
    }

    public synchronized boolean savePicture() {
        boolean result = false;
        if(null != player){

            // 1、确定要保存的图片名
            final String picName = AppPaths.buildPictureName(cameraName, channelIndex);

            // 2、确定要保存的文件路径
            final String picPath = AppPaths.getPicturePath(picName);
            final String thumbPath = AppPaths.buildImagePath(picName, true);

            // The adapter's current frame data is the image source; nothing is written when it or
            // the picture path is null.
            FrameData frcd = player.getStatistics();
            if(null != frcd && null != picPath){
                // 3、将位图保存到指定的（picPath）文件
                result = ImageSaver.getInstance().saveRawData(frcd, picPath);
                // The thumbnail is written only after the full image saves, and its own outcome
                // does not affect the return value.
                if (result) {
                    // 3.1、保存图片缩略图
                    ImageSaver.getInstance().saveImage(frcd, thumbPath);

                    // 4、创建媒体信息对象并存储
                    File f = new File(picPath);
                    // The media entry is added only if the file is on disk; its date text is the
                    // current day as year-month-day via %tF, while its timestamp is the file's
                    // last-modified time.
                    if (f.exists()) {
                        MediaItem item = new MediaItem(MediaItem.MediaType.PICTURE, picName + ".jpg",
                                picPath, thumbPath,
                                String.format(Locale.getDefault(), "%tF", Calendar.getInstance()),
                                f.lastModified());
                        MediaRepository.getInstance().addMedia(item);
                    }
                }
            }

        }
        // True means the raw image was saved, whether or not the thumbnail or the repository step
        // did anything.
        return result;
    }

}
