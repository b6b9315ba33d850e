/*
 * Maps each SurfaceView to a PlaybackQueue of PreviewPlayer wrappers and routes live and playback
 * commands to the player at the head of that view's queue. The four play methods build an Ezviz or
 * local preview or playback session, attach the internal forwarding listeners to it and enqueue
 * it. The query and control methods peek at the head and return false, 0 or null when the view has
 * no queue. Player events come back through listener objects built in the constructor and go to
 * whichever external listener was set last. getInstance and getSecondaryInstance each hold a
 * separate manager, so queues and listeners are not shared between them.
 */
package com.talbemex.hyuvms.business.playback.queue;

import android.os.Handler;
import android.view.SurfaceView;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.service.LivePlayerController;
import com.talbemex.hyuvms.business.preview3.PreviewParams;
import com.talbemex.hyuvms.business.preview3.Region;
import com.talbemex.hyuvms.business.preview.player.PreviewPlayer;
import com.talbemex.hyuvms.business.playback.player.BasePlayer;
import com.talbemex.hyuvms.business.playback.player.EzvizPlayback;
import com.talbemex.hyuvms.business.playback.player.EzvizPreview;
import com.talbemex.hyuvms.business.playback.player.LocalPlayback;
import com.talbemex.hyuvms.business.playback.player.LocalPreview;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.session.model.FireDetection;
import hik.pm.player.session.model.HeatRegion;
import hik.pm.player.session.model.PlaybackMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PreviewManager implements LivePlayerController {
    private static PreviewManager instance = null;
    private static PreviewManager secondaryInstance = null;
    /**
     * Guarded by synchronizing on the list itself; it holds one queue per SurfaceView, matched by
     * reference rather than equals.
     */
    private final ArrayList<PlaybackQueue> previews = new ArrayList<PlaybackQueue>();
    /**
     * Four fields (readyOption, callback, closeCallback, listCallback) hold one external listener
     * each, set by the public setters; a later set replaces the earlier one, and while a field is
     * null its events are dropped. The other listener fields are internal forwarders created once
     * in the constructor and handed to every session or queue.
     */
    private BasePlayer.StopListener readyOption = null;
    private LivePlayerController.PlayerStateListener callback = null;
    private BasePlayer.ProgressListener closeCallback = null;
    private PlaybackQueue.Listener playerListener = null;
    private BasePlayer.ReadyListener startListener = null;
    private BasePlayer.ProgressListener stopListener = null;
    private BasePlayer.ErrorListener errorListener = null;
    private BasePlayer.StopListener stopOption = null;
    private BasePlayer.ResultListener playbackCallback = null;
    private LivePlayerController.PlayerListListener listCallback = null;
    /**
     * Taken from the application and passed to every queue and session this manager creates.
     */
    private Handler handler = null;

    private PreviewManager() {
        this.handler = CustomApplication.getInstance().getHandler();
        // Attached to every queue created in addToPreview; queue events reach the state listener
        // through it.
        this.playerListener = new PlaybackQueue.Listener() {
            @Override
            public void onNext(BasePlayer player) {
                if (PreviewManager.this.callback != null) {
                    PreviewManager.this.callback.onPlayerStopped(player);
                }
            }

            @Override
            public void onError(boolean connected, ErrorPair error, BasePlayer player) {
                if (PreviewManager.this.callback != null) {
                    PreviewManager.this.callback.onPlayerError(connected, error, player);
                }
            }

            @Override
            public void onFinished(BasePlayer player) {
                // Once the finished player's queue is empty, the queue is removed from previews,
                // so a later play call on that view builds a fresh queue. The state listener is
                // then told onPlayerStarted.
                PlaybackQueue facet = PreviewManager.this.findPreview(player.getSurfaceView());
                if (facet != null && facet.size() == 0) {
                    ArrayList<PlaybackQueue> playbackQueues = PreviewManager.this.previews;
                    synchronized (playbackQueues) {
                        PreviewManager.this.previews.remove(facet);
                    }
                }
                if (PreviewManager.this.callback != null) {
                    PreviewManager.this.callback.onPlayerStarted(player);
                }
            }
        };
        // Ready events, which only the ranged playback sessions are wired for, become
        // onPlayerPaused on the state listener.
        this.startListener = new BasePlayer.ReadyListener() {
            @Override
            public void onReady(BasePlayer player) {
                if (PreviewManager.this.callback != null) {
                    PreviewManager.this.callback.onPlayerPaused(player);
                }
            }
        };
        // Progress events pass through unchanged to the listener given to setProgressListener.
        this.stopListener = new BasePlayer.ProgressListener() {
            @Override
            public void onProgress(BasePlayer player) {
                if (PreviewManager.this.closeCallback != null) {
                    PreviewManager.this.closeCallback.onProgress(player);
                }
            }
        };
        // Record lists from local sessions go to the single list listener.
        this.playbackCallback = new BasePlayer.ResultListener() {
            @Override
            public void onResult(BasePlayer player, List<FireDetection> list, List<HeatRegion> record) {
                if (PreviewManager.this.listCallback != null) {
                    PreviewManager.this.listCallback.onRecordsLoaded(player, list, record);
                }
            }
        };
        // Session error events are reported as onPlayerResumed, separately from queue errors,
        // which go to onPlayerError with the connection flag and error pair.
        this.errorListener = new BasePlayer.ErrorListener() {
            @Override
            public void onError(BasePlayer player) {
                if (PreviewManager.this.callback != null) {
                    PreviewManager.this.callback.onPlayerResumed(player);
                }
            }
        };
        // Stop events pass through to the listener given to setStopListener.
        this.stopOption = new BasePlayer.StopListener() {
            @Override
            public void onStop(BasePlayer context) {
                if (PreviewManager.this.readyOption != null) {
                    PreviewManager.this.readyOption.onStop(context);
                }
            }
        };
    }

    /**
     * Created lazily under the class lock, so concurrent first calls get the same manager.
     */
    public synchronized static LivePlayerController getInstance() {
        if (instance == null) {
            instance = new PreviewManager();
        }
        return instance;
    }

    /**
     * Finds or creates the queue for the session's surface and enqueues the wrapper, all under the
     * list lock, so two calls for a new view share one queue instead of each adding its own.
     */
    private PlaybackQueue addToPreview(PreviewPlayer playback) {
        ArrayList<PlaybackQueue> arrayList = this.previews;
        synchronized (arrayList) {
            PlaybackQueue preview = this.findPreview(playback.getSession().getSurfaceView());
            if (preview == null) {
                preview = new PlaybackQueue(playback.getSession().getSurfaceView(), this.handler);
                preview.setListener(this.playerListener);
                this.previews.add(preview);
            }
            preview.enqueue(playback);
            return preview;
        }
    }

    /**
     * A second manager, independent of getInstance, with its own queues and listeners.
     */
    public synchronized static LivePlayerController getSecondaryInstance() {
        if (secondaryInstance == null) {
            secondaryInstance = new PreviewManager();
        }
        return secondaryInstance;
    }

    /**
     * Removes and returns the head via takeFirst, unlike findPlayer, which only peeks; null when
     * the view has no queue.
     */
    private PreviewPlayer getPlayer(SurfaceView view) {
        ArrayList<PlaybackQueue> arrayList = this.previews;
        synchronized (arrayList) {
            PlaybackQueue facet = this.findPreview(view);
            if (facet != null) {
                return facet.takeFirst();
            }
            return null;
        }
    }

    /**
     * findPreview takes the list lock, but peek runs after that lock is released.
     */
    private PreviewPlayer findPlayer(SurfaceView view) {
        PlaybackQueue facet = this.findPreview(view);
        if (facet != null) {
            return facet.peek();
        }
        return null;
    }

    /**
     * Returns the first queue whose view is the same object as the argument, or null.
     */
    private PlaybackQueue findPreview(SurfaceView view) {
        ArrayList<PlaybackQueue> arrayList = this.previews;
        synchronized (arrayList) {
            for (PlaybackQueue preview : this.previews) {
                if (preview.getSurfaceView() != view) continue;
                return preview;
            }
            return null;
        }
    }

    @Override
    public PreviewPlayer stopPlayer(SurfaceView surface, boolean beStop) {
        return this.getPlayer(surface);
    }

    @Override
    public void playDevice(SurfaceView surface, Device facet, DeviceChannel camera) {
        EzvizPreview session = new EzvizPreview(surface, facet, camera, this.handler);
        session.setStopListener(this.stopOption);
        session.setErrorListener(this.errorListener);
        this.addToPreview(new PreviewPlayer(session));
    }

    @Override
    public void playDeviceRange(SurfaceView surface, Device facet, DeviceChannel camera, Calendar start, Calendar end, boolean updateRecord) {
        EzvizPlayback session = new EzvizPlayback(surface, facet, camera, start, end, updateRecord, this.handler);
        session.setReadyListener(this.startListener);
        session.setQueue(this.stopListener);
        session.setErrorListener(this.errorListener);
        session.setStopListener(this.stopOption);
        this.addToPreview(new PreviewPlayer(session));
    }

    @Override
    public void playChannel(SurfaceView surface, DeviceSession facet, LocalChannel channel) {
        LocalPreview session = new LocalPreview(surface, facet, channel, this.handler);
        session.setStopListener(this.stopOption);
        session.setResultListener(this.playbackCallback);
        session.setErrorListener(this.errorListener);
        this.addToPreview(new PreviewPlayer(session));
    }

    @Override
    public void playChannelRange(SurfaceView surface, DeviceSession facet, LocalChannel stream, Calendar start, Calendar end, boolean updateRecord) {
        LocalPlayback session = new LocalPlayback(surface, facet, stream, start, end, updateRecord, this.handler);
        session.setReadyListener(this.startListener);
        session.setQueue(this.stopListener);
        session.setErrorListener(this.errorListener);
        session.setStopListener(this.stopOption);
        session.setResultListener(this.playbackCallback);
        this.addToPreview(new PreviewPlayer(session));
    }

    @Override
    public void addListListener(LivePlayerController.PlayerListListener callback) {
        this.listCallback = callback;
    }

    @Override
    public void setPlayerListener(LivePlayerController.PlayerStateListener callback) {
        this.callback = callback;
    }

    @Override
    public void setProgressListener(BasePlayer.ProgressListener closeCallback) {
        this.closeCallback = closeCallback;
    }

    @Override
    public void setStopListener(BasePlayer.StopListener readyOption) {
        this.readyOption = readyOption;
    }

    @Override
    public boolean display(SurfaceView surface) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.isReady();
        }
        return false;
    }

    @Override
    public boolean speedUp(SurfaceView surface, int feature) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.enableFeature(feature);
        }
        return false;
    }

    @Override
    public boolean seekTo(SurfaceView surface, int width, int height) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.setRegion(width, height);
        }
        return false;
    }

    @Override
    public boolean applyOptions(SurfaceView surface, PreviewParams params) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.applyParams(params);
        }
        return false;
    }

    @Override
    public boolean playMode(SurfaceView surface, PlaybackMode config) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.applyDisplayConfig(config);
        }
        return false;
    }

    @Override
    public boolean setZoomArea(SurfaceView surface, boolean negative, Region frame, Region view) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.setCropRegion(negative, frame, view);
        }
        return false;
    }

    @Override
    public boolean startPreview(SurfaceView surface, boolean toLeft, int left, int right) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.setZoom(toLeft, left, right);
        }
        return false;
    }

    @Override
    public boolean openSound(SurfaceView surface) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.isLive();
        }
        return false;
    }

    @Override
    public boolean slowDown(SurfaceView surface, int feature) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.disableFeature(feature);
        }
        return false;
    }

    @Override
    public boolean closeSound(SurfaceView surface) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.isPtzSupported();
        }
        return false;
    }

    @Override
    public boolean setFisheyeMode(SurfaceView surface, int level) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.captureSnapshot(level);
        }
        return false;
    }

    @Override
    public void setZoomMode(SurfaceView surface, int value) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            player.setSpeed(value);
        }
    }

    @Override
    public boolean startRecord(SurfaceView surface) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.isMuted();
        }
        return false;
    }

    @Override
    public boolean stopRecord(SurfaceView surface) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.isSoundOn();
        }
        return false;
    }

    @Override
    public boolean applySound(SurfaceView surface) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.isBusy();
        }
        return false;
    }

    @Override
    public boolean pausePreview(SurfaceView surface) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public boolean resumePreview(SurfaceView surface) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.isPaused();
        }
        return false;
    }

    @Override
    public BaseChannel getChannelBySurface(SurfaceView surface) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.getSession().getCameraInfo();
        }
        return null;
    }

    @Override
    public boolean isCapturing(SurfaceView surface) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.isTalking();
        }
        return false;
    }

    @Override
    public int getFrameRate(SurfaceView surface) {
        PreviewPlayer player = this.findPlayer(surface);
        if (player != null) {
            return player.getQuality();
        }
        return 0;
    }
}
