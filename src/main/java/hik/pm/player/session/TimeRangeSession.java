/*
 * Session built on PlaySession that adds a time window, plus a locked flag and a PlaybackMode. The
 * flag and mode are set together after construction through setPlaybackState. The window is copied
 * in and out as new Calendar objects.
 */
package hik.pm.player.session;

import android.view.SurfaceHolder;

import hik.pm.player.session.model.CodedStatus;
import hik.pm.player.session.model.IndexedTarget;
import hik.pm.player.session.model.PlaybackMode;

import java.util.Calendar;

public class TimeRangeSession extends PlaySession {
    private final Calendar startTime = Calendar.getInstance();
    private final Calendar endTime = Calendar.getInstance();
    private boolean locked = false;
    /**
     * Null until setPlaybackState runs; locked stays false until then.
     */
    private PlaybackMode mode = null;

    public TimeRangeSession(SurfaceHolder holder,
                            CodedStatus status,
                            IndexedTarget target,
                            Calendar startTime,
                            Calendar endTime) {
        super(holder, status, target);
        // Copies only the millisecond instant, so later changes to the caller's Calendar do not
        // move the window; null arguments throw NullPointerException.
        this.startTime.setTimeInMillis(startTime.getTimeInMillis());
        this.endTime.setTimeInMillis(endTime.getTimeInMillis());
    }

    public void setPlaybackState(boolean locked, PlaybackMode mode) {
        this.locked = locked;
        this.mode = mode;
    }

    public Calendar getStartTime() {
        Calendar out = Calendar.getInstance();
        out.setTimeInMillis(startTime.getTimeInMillis());
        return out;
    }

    public Calendar getEndTime() {
        Calendar out = Calendar.getInstance();
        out.setTimeInMillis(endTime.getTimeInMillis());
        return out;
    }

    public boolean isLocked() {
        return locked;
    }

    public PlaybackMode getMode() {
        return mode;
    }
}
