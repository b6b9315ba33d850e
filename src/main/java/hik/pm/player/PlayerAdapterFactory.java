/*
 * Picks a PlaybackController implementation based on the runtime class of a play session, and
 * hands the session itself to the chosen adapter's constructor. It holds no state, so each call
 * builds a fresh adapter.
 */
package hik.pm.player;

import hik.pm.liveview.EncryptCheckerAlt;
import hik.pm.liveview.EzvizLiveView;
import hik.pm.liveview.FilePlaybackPc;
import hik.pm.liveview.PlaybackController;
import hik.pm.liveview.RangedPlayerAdapter;
import hik.pm.liveview.RealPlayLiveView;
import hik.pm.player.session.LiveSession;
import hik.pm.player.session.PlaySessionBase;
import hik.pm.player.session.RangedPlaybackSession;
import hik.pm.player.session.ReplaySession;
import hik.pm.player.session.TimeRangeSession;
import hik.pm.player.session.UrlSession;

public class PlayerAdapterFactory {
    // Returns null when the session type has no matching adapter.
    public static PlaybackController createAdapter(PlaySessionBase session) {
        PlaybackController adapter = null;
        // None of the five checked session classes extends another, so the order of these tests
        // does not change the result. A plain PlaySession or PlaybackSession, and null, match no
        // branch.
        if (session instanceof LiveSession) {
            adapter = new RealPlayLiveView(session);
        } else if (session instanceof RangedPlaybackSession) {
            adapter = new RangedPlayerAdapter(session);
        } else if (session instanceof TimeRangeSession) {
            adapter = new EncryptCheckerAlt(session);
        } else if (session instanceof UrlSession) {
            adapter = new FilePlaybackPc(session);
        } else if (session instanceof ReplaySession) {
            adapter = new EzvizLiveView(session);
        }

        return adapter;
    }
}
