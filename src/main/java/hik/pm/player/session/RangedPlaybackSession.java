/*
 * Playback session bounded by a start time and an end time. Both are kept as private Calendar
 * copies, so callers cannot change the range after construction.
 */
package hik.pm.player.session;

import android.view.SurfaceHolder;

import hik.pm.player.session.model.EzvizStunInfo;
import hik.pm.player.session.model.PlayParams;
import hik.pm.player.session.model.TargetInfo;

import java.util.Calendar;

public class RangedPlaybackSession extends PlaybackSession {
    private final Calendar startTime = Calendar.getInstance();
    private final Calendar endTime = Calendar.getInstance();

    public RangedPlaybackSession(SurfaceHolder holder,
                                 PlayParams status,
                                 TargetInfo target,
                                 EzvizStunInfo options,
                                 Calendar startTime,
                                 Calendar endTime) {
        super(holder, status, target, options);
        // Only the millisecond instant is copied; the stored Calendar keeps the default time zone
        // rather than the argument's, and a null start or end throws NullPointerException.
        this.startTime.setTimeInMillis(startTime.getTimeInMillis());
        this.endTime.setTimeInMillis(endTime.getTimeInMillis());
    }

    public Calendar getStartTime() {
        // Returns a fresh Calendar on each call, so changing it leaves the stored range unchanged.
        Calendar out = Calendar.getInstance();
        out.setTimeInMillis(startTime.getTimeInMillis());
        return out;
    }

    public Calendar getEndTime() {
        Calendar out = Calendar.getInstance();
        out.setTimeInMillis(endTime.getTimeInMillis());
        return out;
    }
}
