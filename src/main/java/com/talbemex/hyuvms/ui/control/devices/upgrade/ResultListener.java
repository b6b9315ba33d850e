/*
 * Callback receiving serial number, result code, completion flag and ErrorPair.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

import hik.pm.gaia.error.base.ErrorPair;

public interface ResultListener {
    void onResult(int serialNo, int code, boolean completed, ErrorPair error);
}
