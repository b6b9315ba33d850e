package com.talbemex.hyuvms.ui.component.popup.event;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;

import com.talbemex.hyuvms.ui.component.popup.PopupHelper;

/**
 * A popup shown at (or taken away from) the button that opened it.
 */
public class PopupClickEvent {

    private final PopupHelper popup;
    private final View clickBtnView;

    public PopupClickEvent(PopupHelper popup, View clickBtnView) {
        this.popup = popup;
        this.clickBtnView = clickBtnView;
    }

    /**
     * The button the popup is shown at; null when it was shown at no view.
     */
    public View getClickBtnView() {
        return clickBtnView;
    }

    /**
     * Resizes the content of the popup in place.
     */
    public void setContentSizeForViewInPopover(Point size) {
        popup.setContentSize(size);
    }

    public interface ConfigurationListener {
        void onConfigurationChanged(PopupClickEvent event, Configuration newConfig);
    }
}
