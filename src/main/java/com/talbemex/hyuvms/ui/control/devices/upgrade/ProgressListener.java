/*
 * Callback that receives a single integer progress value through onProgress.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

public interface ProgressListener {
    void onProgress(int progress);
}
