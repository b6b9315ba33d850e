package com.talbemex.hyuvms.ui.component.wheel;

/**
 * Told when the user starts turning a wheel and when the wheel has stopped on an item.
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
