/*
 * Tracks loading of the playback quality choices for a session: ready, loaded and cancelled flags
 * plus an array of PlaybackQualityItem. Only the array is guarded by the lock; the flags are plain
 * fields with no synchronization.
 */
package com.talbemex.hyuvms.entity.device;

import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackQualityItem;

public class PlaybackQualityState {
    private boolean cancelled;
    private boolean loaded;
    private final Object lock;
    private PlaybackQualityItem[] qualities;
    private boolean ready;

    public PlaybackQualityState() {
        this.ready = false;
        this.qualities = null;
        this.lock = new Object();
        this.loaded = false;
        this.cancelled = false;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Keeps the caller's array reference as given, so changes the caller makes to that array
     * afterwards show up here.
     */
    public void setQualities(PlaybackQualityItem[] qualities) {
        synchronized (this.lock) {
            this.qualities = qualities;
        }
    }

    public PlaybackQualityItem[] getQualities() {
        synchronized (this.lock) {
            // Returns a copy of the array so callers cannot reorder or replace stored entries, but
            // the items themselves are shared; null stays null.
            return this.qualities == null ? null : this.qualities.clone();
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
