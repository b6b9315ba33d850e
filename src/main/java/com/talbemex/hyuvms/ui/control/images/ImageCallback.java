/*
 * Declares a single no-argument callback, onDataChanged, that returns nothing.
 */
package com.talbemex.hyuvms.ui.control.images;

public interface ImageCallback {
    void onDataChanged();
}
