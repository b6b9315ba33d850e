/*
 * Checks how CalendarRange clamps its shared static start and end when only one side is moved.
 * Each test first resets both with setTimeRange, then sets one side and reads both calendars back.
 */
package com.talbemex.hyuvms.ui.control.dialog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

/** The playback time span picked on the date/time wheels stays between 1 minute and 23 h 59 min. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRangeTest {
    /**
     * Millisecond time on a fixed day of month 11, which GregorianCalendar counts from zero; the
     * int arrays given to setStartTime and setEndTime use the same month number, as the expected
     * values show.
     */
    private static long at(int day, int hour, int minute) {
        return new GregorianCalendar(2026, 11, day, hour, minute, 0).getTimeInMillis();
    }

    @Test
    public void anEarlierStartPullsTheEndToAtMost23h59Later() {
        CalendarRange.setTimeRange(at(16, 8, 0), at(16, 20, 0));

        // Moving the start a day back to 08:00 makes a 36 h span, so the end is pulled to 07:59
        // the next day, 23 h 59 min later.
        CalendarRange.setStartTime(new int[]{2026, 11, 15, 8, 0});

        assertEquals(at(15, 8, 0), CalendarRange.getCalendars()[0].getTimeInMillis());
        assertEquals(at(16, 7, 59), CalendarRange.getCalendars()[1].getTimeInMillis());
    }

    @Test
    public void anEndBeforeTheStartPushesTheStartToOneMinuteBefore() {
        CalendarRange.setTimeRange(at(16, 8, 0), at(16, 20, 0));

        // The new end, 07:30, falls before the 08:00 start, so the start moves to 07:29 to keep
        // the one-minute minimum.
        CalendarRange.setEndTime(new int[]{2026, 11, 16, 7, 30});

        assertEquals(at(16, 7, 29), CalendarRange.getCalendars()[0].getTimeInMillis());
        assertEquals(at(16, 7, 30), CalendarRange.getCalendars()[1].getTimeInMillis());
    }
}
