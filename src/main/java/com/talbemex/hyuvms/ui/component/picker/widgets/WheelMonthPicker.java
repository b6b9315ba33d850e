package com.talbemex.hyuvms.ui.component.picker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.talbemex.hyuvms.ui.component.picker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementation of a wheel view to choice a month
 * Filled with 12 digits for 12 months in year
 *
 */
public class WheelMonthPicker extends WheelPicker {


    // selected month
    private int selectedMonth;

    public WheelMonthPicker(Context context) {
        this(context, null);
    }

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Holds the values 1 to 12, so a month's position is always month - 1.
        List monthList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            monthList.add(i);
        }
        super.setData(monthList);

        // Calendar.MONTH is 0-based, so 1 is added to store a 1-based month.
        selectedMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        selectMonthItem();

    }

    /**
     * Puts chosen month to picker and updates
     */
    private void selectMonthItem() {
        // For example, month 3 maps to position 2.
        setSelectedItemPosition(selectedMonth - 1);
    }

    /**
     * returns current chosen month
     *
     * @return the month at the current item position
     */
    public int getCurrentMonth() {
        // Follows the wheel's scrolled position. getSelectedMonth() returns only the last value
        // set.
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }

    /**
     * Used to retrieve the chosen month.
     *
     * @return the selected month
     */
    public int getSelectedMonth() {
        return selectedMonth;
    }

    @Override
    public void setData(List data) {
        // The 12-month list is fixed, so outside data is refused.
        throw new UnsupportedOperationException("You can not invoke setData in WheelMonthPicker");
    }

    /**
     * Sets the month to picker.
     *
     * @param month the month to select, starting at 1
     */
    public void setSelectedMonth(int month) {
        selectedMonth = month;
        selectMonthItem();
    }

}
