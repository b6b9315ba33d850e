/*
 * Digit wheel for the preset number picker that reports every change of its current item to a
 * PtzController listener.
 */
package com.talbemex.hyuvms.ui.component.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.talbemex.hyuvms.ui.control.liveview.PtzController;

/**
 * A digit wheel of the preset number picker.
 */
public class NumberPicker extends WheelView {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangeListener(final PtzController.PickerChangeListener listener) {
        // The listener is told only that something changed, not the values. It is called for each
        // single-item step while dragging, and for each programmatic move as well.
        addChangingListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                listener.onValueChanged();
            }
        });
    }
}
