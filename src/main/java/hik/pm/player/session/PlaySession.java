/*
 * Base for sessions whose status is a CodedStatus and whose target is an IndexedTarget, exposing
 * typed getters over the values kept by PlaySessionBase.
 */
package hik.pm.player.session;

import android.view.SurfaceHolder;

import hik.pm.liveview.PlaybackController;
import hik.pm.player.session.model.CodedStatus;
import hik.pm.player.session.model.IndexedTarget;
import hik.pm.player.session.model.OperationStatus;
import hik.pm.player.session.model.TargetBase;

public class PlaySession extends PlaySessionBase {
    private PlaybackController.StreamInfoCallback adapterState = null;

    public PlaySession(SurfaceHolder holder,
                       OperationStatus status,
                       TargetBase target) {
        super(holder, status, target);
    }

    /**
     * The overrides route the untyped getters through the cast ones. The constructor accepts the
     * wider types, so a mismatched status or target only fails, with ClassCastException, when it
     * is read.
     */
    @Override
    public OperationStatus getStatus() {
        return getStatusDetail();
    }

    @Override
    public TargetBase getTarget() {
        return getTargetDetail();
    }

    public CodedStatus getStatusDetail() {
        return (CodedStatus) super.getStatus();
    }

    public IndexedTarget getTargetDetail() {
        return (IndexedTarget) super.getTarget();
    }
}
