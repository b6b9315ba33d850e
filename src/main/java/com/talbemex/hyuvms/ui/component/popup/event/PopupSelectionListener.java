package com.talbemex.hyuvms.ui.component.popup.event;

/**
 * Told when a popup is shown at a button and when it goes away.
 */
public interface PopupSelectionListener {
    void onShow(PopupClickEvent event);

    void onHide(PopupClickEvent event);
}
