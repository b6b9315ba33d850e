package com.talbemex.hyuvms.business.service;

import android.view.SurfaceView;

import com.talbemex.hyuvms.business.playback.player.BasePlayer;
import com.talbemex.hyuvms.business.preview.player.PreviewPlayer;
import com.talbemex.hyuvms.business.preview3.PreviewParams;
import com.talbemex.hyuvms.business.preview3.Region;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import java.util.Calendar;
import java.util.List;

/**
 * Player operations take the SurfaceView the player draws on as the key for which player to act
 * on.
 */
public interface LivePlayerController {
    interface PlayerListListener {
        void onRecordsLoaded(BasePlayer basePlayer, List<hik.pm.b.a.c.a.f> fireDetections, List<hik.pm.b.a.c.a.g> heatRegions);
    }

    interface PlayerStateListener {
        void onPlayerStarted(BasePlayer player);

        void onPlayerError(boolean enable, hik.pm.gaia.error.base.ErrorPair error, BasePlayer player);

        void onPlayerStopped(BasePlayer player);

        void onPlayerPaused(BasePlayer player);

        void onPlayerResumed(BasePlayer player);
    }

    PreviewPlayer createPlayer(SurfaceView surfaceView, boolean fromRecord);

    void playDevice(SurfaceView surfaceView, Device device, DeviceChannel channel);

    /**
     * Here start comes before end, the reverse of RecordSearcher.searchRecords.
     */
    void playDeviceRange(SurfaceView surfaceView, Device device, DeviceChannel channel, Calendar start, Calendar end, boolean useServer);

    void playChannel(SurfaceView surfaceView, DeviceSession session, LocalChannel localChannel);

    void playChannelRange(SurfaceView surfaceView, DeviceSession session, LocalChannel localChannel, Calendar start, Calendar end, boolean useServer);

    void addListListener(PlayerListListener listener);

    void addPlayerCallback(PlayerStateListener listener);

    void setProgressListener(BasePlayer.ProgressListener listener);

    void setPlayerOption(BasePlayer.StopListener listener);

    boolean stopPlayer(SurfaceView surfaceView);

    boolean setSpeed(SurfaceView surfaceView, int speed);

    boolean seekTo(SurfaceView surfaceView, int timestamp, int endTime);

    boolean applyOptions(SurfaceView surfaceView, PreviewParams options);

    boolean setPlaybackMode(SurfaceView surfaceView, hik.pm.b.a.c.a.a.a_2 mode);

    boolean setVideoQuality(SurfaceView surfaceView, boolean fluency, int mode, int quality);

    boolean setWindowRange(SurfaceView surfaceView, boolean apply, Region region, Region selection);

    boolean pausePlayer(SurfaceView surfaceView);

    boolean setVolume(SurfaceView surfaceView, int volume);

    boolean resumePlayer(SurfaceView surfaceView);

    boolean setSpeedLevel(SurfaceView surfaceView, int level);

    void setZoom(SurfaceView surfaceView, int zoom);

    boolean isStarted(SurfaceView player);

    boolean isRecordingOn(SurfaceView player);

    boolean isPaused(SurfaceView player);

    boolean hasAudio(SurfaceView player);

    boolean isPtzSupported(SurfaceView player);

    BaseChannel getStreamInfo(SurfaceView player);

    boolean isCapturing(SurfaceView player);

    int getPlayerState(SurfaceView player);
}
