package com.talbemex.hyuvms.manager.api;

import com.talbemex.hyuvms.ui.control.devices.upgrade.RefreshListener;

/**
 * Tells the screens whether devices with a firmware upgrade exist (pause = they do), asks the
 * upgrade list to refresh and gives a throttled tick.
 */
public interface UpgradeObserver {

    interface DeviceChangeListener {
        /** Upgradable devices exist: show the hint. */
        void onPause(boolean show);

        /** No upgradable device is left: hide the hint. */
        void onResume();
    }

    interface TickListener {
        void onTick();
    }

    void addStateListener(DeviceChangeListener listener);

    void removeStateListener(DeviceChangeListener listener);

    void addTickListener(TickListener listener);

    void removeTickListener(TickListener listener);

    void addDeviceListener(RefreshListener listener);

    void removeDeviceListener(RefreshListener listener);

    void pause();

    void resume();

    boolean isPaused();

    void notifyDeviceListeners();

    void dispatchTick();
}
