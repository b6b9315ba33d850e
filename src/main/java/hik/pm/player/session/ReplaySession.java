/*
 * Playback session type with no state of its own. Its class alone lets PlayerAdapterFactory choose
 * EzvizLiveView for it, while all its data lives in PlaybackSession.
 */
package hik.pm.player.session;

import android.view.SurfaceHolder;

import hik.pm.player.session.model.EzvizStunInfo;
import hik.pm.player.session.model.PlayParams;
import hik.pm.player.session.model.TargetInfo;

public class ReplaySession extends PlaybackSession {
    public ReplaySession(SurfaceHolder holder,
                         PlayParams status,
                         TargetInfo target,
                         EzvizStunInfo options) {
        super(holder, status, target, options);
    }
}
