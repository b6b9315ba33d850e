/*
 * Contract for driving video in which each SurfaceView stands for one player. Playback starts
 * either from a Device with a DeviceChannel or from a DeviceSession with a LocalChannel,
 * optionally bounded by start and end Calendars. Most later operations take the same SurfaceView
 * and return a boolean. Registered listeners receive player state changes, progress and stop
 * events, and per-player fire detection and heat region lists.
 */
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

public interface LivePlayerController {
    /**
     * Receives the player together with its lists of fire detections and heat regions.
     */
    interface PlayerListListener {
        void onRecordsLoaded(BasePlayer basePlayer, List<hik.pm.player.session.model.FireDetection> fireDetections, List<hik.pm.player.session.model.HeatRegion> heatRegions);
    }

    /**
     * Each callback names the BasePlayer concerned, so one listener can tell several surfaces
     * apart; the error callback also carries an ErrorPair and a flag.
     */
    interface PlayerStateListener {
        void onPlayerStarted(BasePlayer player);

        void onPlayerError(boolean enable, hik.pm.gaia.error.base.ErrorPair error, BasePlayer player);

        void onPlayerStopped(BasePlayer player);

        void onPlayerPaused(BasePlayer player);

        void onPlayerResumed(BasePlayer player);
    }

    PreviewPlayer stopPlayer(SurfaceView surfaceView, boolean fromRecord);

    void playDevice(SurfaceView surfaceView, Device device, DeviceChannel channel);

    /**
     * The range variants add start and end times and a useServer flag to the plain device and
     * channel calls.
     */
    void playDeviceRange(SurfaceView surfaceView, Device device, DeviceChannel channel, Calendar start, Calendar end, boolean useServer);

    void playChannel(SurfaceView surfaceView, DeviceSession session, LocalChannel localChannel);

    void playChannelRange(SurfaceView surfaceView, DeviceSession session, LocalChannel localChannel, Calendar start, Calendar end, boolean useServer);

    void addListListener(PlayerListListener listener);

    void setPlayerListener(PlayerStateListener listener);

    void setProgressListener(BasePlayer.ProgressListener listener);

    void setStopListener(BasePlayer.StopListener listener);

    boolean display(SurfaceView surfaceView);

    boolean speedUp(SurfaceView surfaceView, int speed);

    boolean seekTo(SurfaceView surfaceView, int timestamp, int endTime);

    boolean applyOptions(SurfaceView surfaceView, PreviewParams options);

    boolean playMode(SurfaceView surfaceView, hik.pm.player.session.model.PlaybackMode mode);

    boolean startPreview(SurfaceView surfaceView, boolean fluency, int mode, int quality);

    boolean setZoomArea(SurfaceView surfaceView, boolean apply, Region region, Region selection);

    boolean openSound(SurfaceView surfaceView);

    boolean slowDown(SurfaceView surfaceView, int volume);

    boolean closeSound(SurfaceView surfaceView);

    boolean setFisheyeMode(SurfaceView surfaceView, int level);

    void setZoomMode(SurfaceView surfaceView, int zoom);

    boolean startRecord(SurfaceView player);

    boolean stopRecord(SurfaceView player);

    boolean applySound(SurfaceView player);

    boolean pausePreview(SurfaceView player);

    boolean resumePreview(SurfaceView player);

    /**
     * Maps a surface back to the BaseChannel associated with it.
     */
    BaseChannel getChannelBySurface(SurfaceView player);

    boolean isCapturing(SurfaceView player);

    int getFrameRate(SurfaceView player);
}
