/*
 * Base for recorded-playback sessions whose status is PlayParams and whose target is TargetInfo.
 * It adds EzvizStunInfo options passed at construction.
 */
package hik.pm.player.session;

import android.view.SurfaceHolder;

import hik.pm.player.session.model.EzvizStunInfo;
import hik.pm.player.session.model.OperationStatus;
import hik.pm.player.session.model.PlayParams;
import hik.pm.player.session.model.TargetBase;
import hik.pm.player.session.model.TargetInfo;

/**
 * The constructor types make the casts in getPlayParams and getTargetInfo always succeed for
 * non-null values.
 */
public class PlaybackSession extends PlaySessionBase {
    /**
     * May be null; it is stored as given and returned unchanged by getStunInfo.
     */
    private EzvizStunInfo options = null;
    /**
     * Starts true and no method here changes it, so isStreamAllowed returns true for sessions
     * built by this class.
     */
    private boolean active = true;

    public PlaybackSession(SurfaceHolder holder,
                           PlayParams status,
                           TargetInfo target,
                           EzvizStunInfo options) {
        super(holder, status, target);
        this.options = options;
    }

    /**
     * Overriding both getters keeps base-class callers on the typed path, so any read through
     * getStatus or getTarget goes through the cast accessors.
     */
    @Override
    public OperationStatus getStatus() {
        return getPlayParams();
    }

    @Override
    public TargetBase getTarget() {
        return getTargetInfo();
    }

    public PlayParams getPlayParams() {
        return (PlayParams) super.getStatus();
    }

    public TargetInfo getTargetInfo() {
        return (TargetInfo) super.getTarget();
    }

    public EzvizStunInfo getStunInfo() {
        return options;
    }

    public boolean isStreamAllowed() {
        return active;
    }
}
