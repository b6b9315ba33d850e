/*
 * Common contract for the player variants: start4, stop2, pause2 and resume for the lifecycle;
 * seek and position queries; audio, region, zoom and crop settings; and callbacks through the
 * nested listener interfaces. BaseLiveViewPc, FilePlaybackPc and TimedPlayerBase answer
 * unsupported operations with false or 0 instead of throwing.
 */
package hik.pm.liveview;

import java.util.List;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.session.model.DisplayRegion;
import hik.pm.player.session.model.FireDetection;
import hik.pm.player.session.model.FisheyeParams;
import hik.pm.player.session.model.HeatRegion;
import hik.pm.player.core.record.RecordListener;

public interface PlaybackController {
    void setStatusCallback(StatusCallback callback);

    void setDisplayCallback(FinishCallback finishCallback);

    void setStreamInfoCallback(StreamInfoCallback callback);

    void setProgressCallback(ProgressCallback callback);

    void setEndCallback(EndCallback endCallback);

    void setSegmentListener(RecordListener.SegmentListener listener);

    boolean pause2();

    boolean setVolume(int type);

    boolean setRegion(int type, int channelNo);

    /**
     * In FilePlaybackPc the value is a position in getDuration's units, which is turned into a
     * frame number.
     */
    boolean seek(long value);

    boolean setDecodeOptions(FisheyeParams params);

    boolean setProperty(String param, String value);

    boolean setZoom(boolean normal, int x, int y);

    boolean setCropRegion(boolean enable, DisplayRegion start, DisplayRegion end);

    boolean resume();

    boolean setMute(int param);

    /**
     * FilePlaybackPc returns -1 when the duration is unavailable; the live and timed players
     * always return 0.
     */
    long getDuration();

    boolean setAudioEnabled(int type);

    int getPlayedTime2();

    void setBufferSize(int type);

    /**
     * The implementations here return the frame rate last read from the player, kept in
     * displayMode.
     */
    int getFrameRate();

    boolean start4();

    boolean stop2();

    boolean playSound2();

    boolean isSoundOn();

    boolean isPaused();

    FrameData getStatistics();

    long getTotalBytes();

    boolean isRecording();

    ErrorPair getErrorInfo();

    boolean isPlaying();

    interface FinishCallback {
        void onFinish();
    }

    interface ProgressCallback {
        /**
         * TimedPlayerBase stores the callback in timeCallback for its subclasses.
         */
        void onTimeChanged(long pos);
    }

    interface StreamInfoCallback {
        void onStreamInfo(List<FireDetection> fireDetections, List<HeatRegion> heatRegions);
    }

    interface EndCallback {
        void onError();
    }

    interface StatusCallback {
        void notifyError(int deviceCode);
    }
}
