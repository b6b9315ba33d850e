package com.talbemex.hyuvms.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** The playback ruler: time and position map onto each other, a drag reports and picks a time. */
@RunWith(RobolectricTestRunner.class)
public class TimeBarTest {

    @Test
    public void timeAndPositionMapOntoEachOther() {
        long center = 1_600_000_000_000L;
        assertEquals(500f, TimeBar.positionOf(center, center, 1000), 0.01f);
        // The right edge shows half the visible span after the middle time.
        assertEquals(center + TimeBar.VISIBLE_SPAN_MS / 2, TimeBar.timeAt(1000, center, 1000));
        long time = center - 25 * 60 * 1000L;
        assertEquals(time, TimeBar.timeAt(TimeBar.positionOf(time, center, 1000), center, 1000), 1000);
    }

    @Test
    public void dragReportsTheTimeUnderTheMiddleAndPicksItOnRelease() {
        TimeBar bar = new TimeBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 1000, 100);
        final long start = 1_600_000_000_000L;
        bar.initTime(new Date(start));
        final long[] changed = {0};
        final Calendar[] picked = {null};
        bar.setTimeBarCallback(new TimeBar.TimeBarCallback() {
            @Override
            public void onTimeChanged(long timeInMillis) {
                changed[0] = timeInMillis;
            }

            @Override
            public void onTimePicked(Calendar time) {
                picked[0] = time;
            }
        });
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 400, 50, 0));
        // The player's progress does not move the ruler while the finger holds it.
        assertTrue(bar.getTouchDownFlag());
        bar.setCurrentTime(new Date(start - 3_600_000L));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 400, 50, 0));

        // Dragged 100 px to the left: a tenth of the span later.
        long expected = start + TimeBar.VISIBLE_SPAN_MS / 10;
        assertEquals(expected, changed[0]);
        assertEquals(expected, picked[0].getTimeInMillis());
        assertFalse(bar.getTouchDownFlag());
    }
}
