/*
 * Callback interface with one no-argument onRefresh notification method.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

public interface RefreshListener {
    void onRefresh();
}
