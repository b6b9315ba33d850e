package com.talbemex.hyuvms.ui.component.wheel;

/**
 * Told each time the current item of a wheel changes, while it turns or when it is set.
 */
public interface WheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
