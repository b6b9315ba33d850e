/*
 * Holds what every play session shares: the surface holder to draw on, a status, a target, and a
 * ready flag that callers set and read. Subclasses narrow the status and target types by
 * overriding the getters.
 */
package hik.pm.player.session;

import android.view.SurfaceHolder;

import hik.pm.player.session.model.OperationStatus;
import hik.pm.player.session.model.TargetBase;

public class PlaySessionBase {
    private SurfaceHolder holder = null;
    private OperationStatus status = null;
    private TargetBase target = null;
    private String tag = null;
    /**
     * Starts false, and only setReady changes it in this class.
     */
    private boolean ready = false;

    public PlaySessionBase(SurfaceHolder holder,
                           OperationStatus status,
                           TargetBase target) {
        this.holder = holder;
        this.status = status;
        this.target = target;
    }

    public SurfaceHolder getHolder() {
        return holder;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public TargetBase getTarget() {
        return target;
    }

    public boolean isReady() {
        return ready;
    }
}
