/*
 * Fans out device upgrade events to three separately registered listener lists: state listeners
 * for pause and resume, tick listeners for a throttled periodic tick, and refresh listeners for
 * device refreshes. Pause, resume and refresh deliveries are posted to the Android main thread
 * through RxJava, while ticks run on the caller's thread. Null listeners are ignored on add and
 * remove, and adding the same listener twice registers it twice.
 */
package com.talbemex.hyuvms.manager.upgrade;

import com.talbemex.hyuvms.manager.api.UpgradeObserver;
import com.talbemex.hyuvms.ui.control.devices.upgrade.RefreshListener;

import java.util.ArrayList;
import java.util.Calendar;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class UpgradeObserverHub implements UpgradeObserver {
    private static UpgradeObserver instance = null;

    private final ArrayList<DeviceChangeListener> stateListeners =
            new ArrayList<>();
    private final ArrayList<TickListener> tickListeners =
            new ArrayList<>();
    private final ArrayList<RefreshListener> deviceListeners =
            new ArrayList<>();

    /**
     * Set by pause and cleared by resume; only isPaused reads it, so ticks and refreshes keep
     * flowing while paused.
     */
    private boolean paused = false;

    /**
     * Time in milliseconds of the last tick that actually reached listeners; starting at 0 lets
     * the first tick fire.
     */
    private long lastTickTime = 0;

    public static synchronized UpgradeObserver getInstance() {
        if (UpgradeObserverHub.instance == null) {
            UpgradeObserverHub.instance = new UpgradeObserverHub();
        }

        return UpgradeObserverHub.instance;
    }

    @Override
    public void addStateListener(DeviceChangeListener listener) {
        if (listener != null) {
            this.stateListeners.add(listener);
        }
    }

    @Override
    public void addTickListener(TickListener listener) {
        if (listener != null) {
            this.tickListeners.add(listener);
        }
    }

    @Override
    public void addDeviceListener(RefreshListener listener) {
        if (listener != null) {
            this.deviceListeners.add(listener);
        }
    }

    @Override
    public void pause() {
        this.paused = true;

        if (!this.stateListeners.isEmpty()) {
            // Observable.from walks the list when subscribed, here on the calling thread, and
            // observeOn hands each listener to the main thread, where onPause(true) is called;
            // completion and errors are not acted on.
            Observable.from(this.stateListeners)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DeviceChangeListener>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(DeviceChangeListener listener) {
                            listener.onPause(true);
                        }
                    });
        }
    }

    @Override
    public void removeStateListener(DeviceChangeListener listener) {
        if (listener != null) {
            this.stateListeners.remove(listener);
        }
    }

    @Override
    public void removeTickListener(TickListener listener) {
        if (listener != null) {
            this.tickListeners.remove(listener);
        }
    }

    @Override
    public void removeDeviceListener(RefreshListener listener) {
        if (listener != null) {
            this.deviceListeners.remove(listener);
        }
    }

    @Override
    public void resume() {
        this.paused = false;

        if (!this.stateListeners.isEmpty()) {
            // Mirrors pause: each state listener gets onResume on the main thread.
            Observable.from(this.stateListeners)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DeviceChangeListener>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(DeviceChangeListener listener) {
                            listener.onResume();
                        }
                    });
        }
    }

    @Override
    public void notifyDeviceListeners() {
        if (!this.deviceListeners.isEmpty()) {
            // Each refresh listener gets onRefresh on the main thread, in registration order.
            Observable.from(this.deviceListeners)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RefreshListener>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(RefreshListener l) {
                            l.onRefresh();
                        }
                    });
        }
    }

    @Override
    public void dispatchTick() {
        long now = Calendar.getInstance().getTimeInMillis();

        // Fires only when more than 5000 ms have passed since the last delivered tick and at least
        // one listener exists, and lastTickTime moves only when it fires. Example: after a
        // delivery at 10000, a call at 14000 is skipped (4000 elapsed) and one at 15001 fires
        // (5001); a call with no listeners leaves the time unchanged.
        if (now - this.lastTickTime > 5000 && !this.tickListeners.isEmpty()) {
            for (TickListener listener : this.tickListeners) {
                listener.onTick();
            }

            this.lastTickTime = now;
        }
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }
}
