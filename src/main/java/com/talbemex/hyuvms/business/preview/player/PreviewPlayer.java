/*
 * Wraps one BasePlayer session in a start and stop lifecycle that runs on background threads.
 * start checks network availability off the caller's thread, then, under the shared lock,
 * registers the time source with TaskScheduler, sets PLAYING or IDLE and reports onStarted. stop
 * marks the session stopped under that same lock, and a release thread then resets the session,
 * unregisters the time source and reports onReleased. The other methods forward straight to the
 * session and return its result.
 */
package com.talbemex.hyuvms.business.preview.player;

import com.talbemex.hyuvms.business.preview3.PreviewParams;
import com.talbemex.hyuvms.business.preview3.Region;
import com.talbemex.hyuvms.business.preview3.scheduler.TaskScheduler;
import com.talbemex.hyuvms.business.playback.player.BasePlayer;
import com.talbemex.hyuvms.util.Logger;
import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.gaia.error.base.ErrorDispatcher;
import hik.pm.player.session.model.PlaybackMode;

public class PreviewPlayer {
    /**
     * Moves from IDLE to STARTING, then to PLAYING or back to IDLE, and to STOPING once stop runs;
     * nothing here moves it on after STOPING.
     */
    private PlayerState state = PlayerState.IDLE;
    private Object lock = new Object();
    /**
     * Volatile because the release thread polls it; it is never reset, so start runs at most once
     * per instance.
     */
    private volatile boolean started = false;
    /**
     * Never reset either, so stop proceeds at most once, and once set it blocks the start thread's
     * final steps.
     */
    private boolean stopping = false;
    private PlayerListener listener = null;
    private BasePlayer session = null;
    /**
     * 600 polls of 50 ms bound the release thread's wait at about 30 seconds.
     */
    private static int MAX_WAIT_COUNT = 600;
    private static int WAIT_INTERVAL_MS = 50;
    private TimeSource timeSource = null;

    public PreviewPlayer(BasePlayer session) {
        this.session = session;
        // Registered with TaskScheduler while playing; each call reads the session's current
        // playback time.
        this.timeSource = new TimeSource() {
            @Override
            public long getTime() {
                return PreviewPlayer.this.session.getPlaybackTime();
            }
        };
    }

    /**
     * Synchronized and guarded by started, so repeated calls launch one thread; the network check
     * and the reporting run on that thread, not the caller's.
     */
    public synchronized void start() {
        if (!this.started) {
            this.started = true;
            this.setState(PlayerState.STARTING);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    boolean availale = false;
                    // If stop came first, the network check is skipped and availale stays false.
                    if (!PreviewPlayer.this.stopping) {
                        availale = PreviewPlayer.this.session.isNetworkAvailable();
                    }
                    Object localObject = PreviewPlayer.this.getLock();
                    // stop() sets stopping under this same lock, so a stop issued during the
                    // network check suppresses the final state, the onStarted report and the
                    // scheduling of the time source; one scheduled before it is removed by the
                    // release thread.
                    synchronized (localObject) {
                        if (!PreviewPlayer.this.stopping) {
                            if (availale) {
                                TaskScheduler.getInstance().addTask(PreviewPlayer.this.timeSource);
                                PreviewPlayer.this.setState(PlayerState.PLAYING);
                            } else {
                                PreviewPlayer.this.setState(PlayerState.IDLE);
                            }
                            if (PreviewPlayer.this.listener != null) {
                                // The last dispatched error is passed on even when the check
                                // succeeded.
                                ErrorPair error = ErrorDispatcher.getLastError();
                                PreviewPlayer.this.listener.onStarted(availale, error, PreviewPlayer.this.getSession());
                            }
                        }
                    }
                }
            };
            thread.start();
        }
    }

    public void setState(PlayerState state) {
        this.state = state;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public boolean enableFeature(int feature) {
        return this.session.startStream(feature);
    }

    public boolean setRegion(int width, int height) {
        return this.session.seekTo(width, height);
    }

    public boolean applyParams(PreviewParams params) {
        return this.session.applyParams(params);
    }

    public boolean applyDisplayConfig(PlaybackMode config) {
        return this.session.setPlaybackMode(config);
    }

    public boolean setZoom(boolean enabled, int progress, int fade) {
        return this.session.ptzControl(enabled, progress, fade);
    }

    public boolean setCropRegion(boolean enabled, Region frame, Region view) {
        return this.session.setZoomArea(enabled, frame, view);
    }

    /**
     * Does nothing before start or after an earlier stop; it holds this and then lock, while the
     * start thread takes only lock.
     */
    public synchronized void stop() {
        if (this.started && !this.stopping) {
            Object localObject1 = this.getLock();
            synchronized (localObject1) {
                this.stopping = true;
                // Setting stopping, marking the session and changing state under one lock lets the
                // start thread see all three together.
                this.session.markStopped();
                this.setState(PlayerState.STOPING);
            }
            Thread thread = new Thread() {

                @Override
                public void run() {
                    int i = 0;
                    // Sleeps only while started is false; on reaching the 600th poll it logs an
                    // error and returns without resetting the session, unregistering the time
                    // source or reporting onReleased.
                    while (i < MAX_WAIT_COUNT && !PreviewPlayer.this.started) {
                        try {
                            Thread.sleep(WAIT_INTERVAL_MS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (MAX_WAIT_COUNT - 1 == i) {
                            Logger.logError(new Throwable("\u4e0d\u5e94\u8be5\u53d1\u751f\uff0c\u5f00\u542f\u9884\u89c8\u963b\u585e!"));
                            return;
                        }
                        ++i;
                    }
                    // Resets and unregisters before notifying, so the listener gets a session
                    // already removed from the scheduler.
                    PreviewPlayer.this.session.resetState();
                    TaskScheduler.getInstance().removeTask(PreviewPlayer.this.timeSource);
                    if (PreviewPlayer.this.listener != null) {
                        PreviewPlayer.this.listener.onReleased(PreviewPlayer.this.getSession());
                    }
                }
            };
            thread.start();
        }
    }

    public boolean disableFeature(int feature) {
        return this.session.stopStream(feature);
    }

    public boolean isPlaying() {
        return this.session.startAudio();
    }

    public boolean captureSnapshot(int level) {
        return this.session.pauseStream(level);
    }

    public void setSpeed(int value) {
        this.session.setSpeed(value);
    }

    public boolean isPaused() {
        return this.session.stopAudio();
    }

    public boolean isReady() {
        return this.session.saveThumbnail();
    }

    public boolean isMuted() {
        return this.session.prepareRecord();
    }

    public boolean isSoundOn() {
        return this.session.resume();
    }

    public boolean isLive() {
        return this.session.startTalk();
    }

    public boolean isPtzSupported() {
        return this.session.stopCapture();
    }

    public boolean isBusy() {
        return this.session.isPlaying();
    }

    public BasePlayer getSession() {
        return this.session;
    }

    public PlayerState getState() {
        return this.state;
    }

    public Object getLock() {
        return this.lock;
    }

    public boolean isTalking() {
        return this.session.isRecording();
    }

    public int getQuality() {
        return this.session.getProgress();
    }

    public static enum PlayerState {
        IDLE,
        STARTING,
        STARTFAIL,
        PLAYING,
        STOPING
    }

    public static interface TimeSource {
        public long getTime();
    }

    /**
     * onStarted comes from the start thread, with success set to the network check result, and
     * onReleased comes from the release thread; neither runs on the caller's thread.
     */
    public static interface PlayerListener {
        public void onStarted(boolean success, ErrorPair error, BasePlayer session);

        public void onReleased(BasePlayer session);
    }

}
