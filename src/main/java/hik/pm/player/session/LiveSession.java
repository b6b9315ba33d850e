/*
 * Live-view session with no extra state. It passes a coded status and an indexed target to
 * PlaySession, which later casts them back to these types.
 */
package hik.pm.player.session;

import android.view.SurfaceHolder;

import hik.pm.player.session.model.CodedStatus;
import hik.pm.player.session.model.IndexedTarget;

public class LiveSession extends PlaySession {
    public LiveSession(SurfaceHolder holder,
                       CodedStatus status,
                       IndexedTarget target) {
        super(holder, status, target);
    }
}
