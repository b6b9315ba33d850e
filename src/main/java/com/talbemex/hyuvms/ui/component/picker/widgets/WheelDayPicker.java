package com.talbemex.hyuvms.ui.component.picker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.talbemex.hyuvms.ui.component.picker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a wheel picker to select a day
 *
 */
public class WheelDayPicker extends WheelPicker {

    // Cache of day lists, keyed by the number of days in a month
    private static final Map<Integer, List<Integer>> daysCache = new HashMap<>();

    // Calendar to manage the month and the year
    private Calendar calendar = Calendar.getInstance();

    private int selectedDay;
    private int year;
    private int month;

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calendar months are 0-based (January is 0), and this field keeps that form.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The day list must be loaded before selectDay() so the selected position exists.
        updateDays();

        selectDay();

    }

    /**
     * Update function, that puts the days of chosen year and month to picker.
     */
    private void updateDays() {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        int daysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The cache is static and shared by all instances, so cached lists must never be changed
        // in place.
        List<Integer> daysList = daysCache.get(daysCount);
        if (daysList == null) {
            daysList = new ArrayList<>();
            for (int i = 1; i <= daysCount; i++) {
                daysList.add(i);
            }
            daysCache.put(daysCount, daysList);
        }
        // Goes to super because this class's own setData always throws.
        super.setData(daysList);
    }

    /**
     * Finds the position of corresponding day array of days and sets it to picker
     */
    private void selectDay() {
        // Days are 1-based and positions 0-based, e.g. day 15 is at position 14.
        setSelectedItemPosition(selectedDay - 1);
    }

    /**
     * @return current chosen day
     */
    public int getCurrentDay() {
        // Reads the value under the wheel's current position, which follows scrolling.
        // getSelectedDay() only returns the last value set.
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }

    /**
     * @return current chosen month
     */
    public int getMonth() {
        // Returns the 0-based value, e.g. 1 after setMonth(2).
        return month;
    }


    /**
     * Used to retrieve the chosen day.
     *
     * @return selected day.
     */
    public int getSelectedDay() {
        return selectedDay;
    }

    /**
     * @return current chosen year
     */
    public int getYear() {
        return year;
    }


    @Override
    public void setData(List data) {
        // The list is derived only from year and month, so outside data is refused.
        throw new UnsupportedOperationException("You can not invoke setData in WheelDayPicker");
    }

    public void setMonth(int month) {
        // Takes a 1-based month, e.g. 2 (February) is stored as 1.
        this.month = month - 1;
        // Only the list is replaced here; selectedDay is not reapplied.
        updateDays();

    }

    public void setSelectedDay(int day) {
        this.selectedDay = day;
        selectDay();
    }

    /**
     * Sets the year to pick days from and updates picker displaying.
     *
     * @param year the year to pick days from
     */
    public void setYear(int year) {
        this.year = year;
        updateDays();
    }

}
