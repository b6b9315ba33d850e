/*
 * Shows a list of values on a wheel. setData turns each element into its text through WheelAdapter
 * and installs that adapter, and positions are the wheel's own item indexes.
 */
package com.talbemex.hyuvms.ui.component.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.talbemex.hyuvms.ui.component.wheel.WheelAdapter;
import com.talbemex.hyuvms.ui.component.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel over a list of values, for the day and month pickers.
 */
public class WheelPicker extends WheelView {

    private List data = new ArrayList();

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List data) {
        // The list itself is kept for getData, but the wheel shows the texts copied into the
        // adapter, so changing the list afterwards does not change the rows. Installing the new
        // adapter puts the wheel back on item 0 without notifying listeners.
        this.data = data;
        setAdapter(new WheelAdapter(data));
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return getCurrentItem();
    }

    public void setSelectedItemPosition(int position) {
        setCurrentItem(position);
    }
}
