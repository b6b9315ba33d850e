/*
 * Keeps one shared start/end pair of Calendars for a time-range picker. The pair starts out
 * covering roughly the last 23 h 59 min up to now. setStartTime and setEndTime write one end field
 * by field and then move the other end so the span stays between 1 minute and 23 h 59 min.
 * setTimeRange writes raw milliseconds with no clamping. The array is static, so every caller
 * reads and changes the same range.
 */
package com.talbemex.hyuvms.ui.control.dialog;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 起止时间范围
 */
public class CalendarRange {
    /**
     * Index 0 is the start and index 1 the end; getCalendars hands out these same mutable objects.
     */
    private static final Calendar[] calendars = new GregorianCalendar[2];
    static{
        // Field numbers 1, 2, 5, 11, 12 and 13 are Calendar.YEAR, MONTH, DATE, HOUR_OF_DAY, MINUTE
        // and SECOND.
        getCalendars()[1] = Calendar.getInstance();
        int year = getCalendars()[1].get(1);
        int month = getCalendars()[1].get(2);
        int date = getCalendars()[1].get(5);
        int hour = getCalendars()[1].get(11);
        int minute = getCalendars()[1].get(12);
        getCalendars()[1].set(2, month);
        getCalendars()[0] = Calendar.getInstance();
        // The start is yesterday at the current hour, the current minute plus one, and second 0.
        // Overflow rolls over leniently, so day 1 minus one becomes the last day of the previous
        // month.
        getCalendars()[0].set(year, month, date - 1, hour, minute + 1, 0);
    }

    public static void setTimeRange(long startTime, long endTime) {
        getCalendars()[0].setTimeInMillis(startTime);
        getCalendars()[1].setTimeInMillis(endTime);
    }

    public static Calendar[] getCalendars() {
        return calendars;
    }

    /**
     * Expects {year, zero-based month, day, hour, minute}. If the end is then more than 86340000
     * ms (23 h 59 min) after the start, it is pulled back to start + 23 h 59 min. If it is less
     * than 60000 ms after the start, or before it, the end is pushed to start + 1 min. Example:
     * start 10:00 and end 12:00 the next day gives an end of 09:59 the next day.
     */
    public static void setStartTime(int[] startTimeArray) {
        CalendarRange.getCalendars()[0].set(1, startTimeArray[0]);
        CalendarRange.getCalendars()[0].set(2, startTimeArray[1]);
        CalendarRange.getCalendars()[0].set(5, startTimeArray[2]);
        CalendarRange.getCalendars()[0].set(11, startTimeArray[3]);
        CalendarRange.getCalendars()[0].set(12, startTimeArray[4]);
        CalendarRange.getCalendars()[0].set(13, 0);
        if(CalendarRange.getCalendars()[1].getTimeInMillis() - CalendarRange.getCalendars()[0].getTimeInMillis() > 86340000L) {
            CalendarRange.getCalendars()[1].setTimeInMillis(CalendarRange.getCalendars()[0].getTimeInMillis() + 86340000L);
        } else if(CalendarRange.getCalendars()[1].getTimeInMillis() - CalendarRange.getCalendars()[0].getTimeInMillis() < 60000L) {
            CalendarRange.getCalendars()[1].setTimeInMillis(CalendarRange.getCalendars()[0].getTimeInMillis() + 60000L);
        }

    }

    /**
     * Mirror of setStartTime, where the start moves instead. Example: end 08:00 and start 09:00
     * the same day is under a minute, so the start becomes 07:59.
     */
    public static void setEndTime(int[] endTimeArray) {
        CalendarRange.getCalendars()[1].set(1, endTimeArray[0]);
        CalendarRange.getCalendars()[1].set(2, endTimeArray[1]);
        CalendarRange.getCalendars()[1].set(5, endTimeArray[2]);
        CalendarRange.getCalendars()[1].set(11, endTimeArray[3]);
        CalendarRange.getCalendars()[1].set(12, endTimeArray[4]);
        CalendarRange.getCalendars()[1].set(13, 0);
        if(CalendarRange.getCalendars()[1].getTimeInMillis() - CalendarRange.getCalendars()[0].getTimeInMillis() > 86340000L) {
            CalendarRange.getCalendars()[0].setTimeInMillis(CalendarRange.getCalendars()[1].getTimeInMillis() - 86340000L);
        } else if(CalendarRange.getCalendars()[1].getTimeInMillis() - CalendarRange.getCalendars()[0].getTimeInMillis() < 60000L) {
            CalendarRange.getCalendars()[0].setTimeInMillis(CalendarRange.getCalendars()[1].getTimeInMillis() - 60000L);
        }

    }

    public static int[][] getTimeArrays() {
        int[][] times = (int[][])Array.newInstance(Integer.TYPE, new int[]{2, 5});

        for(int i = 0; i < 2; ++i) {
            times[i][0] = CalendarRange.getCalendars()[i].get(1);
            // MONTH is zero-based, so adding 1 gives 1-12; subtract 1 before passing a month from
            // here back to the setters.
            times[i][1] = CalendarRange.getCalendars()[i].get(2) + 1;
            times[i][2] = CalendarRange.getCalendars()[i].get(5);
            times[i][3] = CalendarRange.getCalendars()[i].get(11);
            times[i][4] = CalendarRange.getCalendars()[i].get(12);
        }

        return times;
    }
}
