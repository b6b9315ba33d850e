/*
 * Monitoring contract attached to a Context: startMonitor and stopMonitor bracket the work,
 * sessions are added, removed or cleared, and per-session queries report online, recording,
 * playable and refresh status or check a file path.
 */
package com.talbemex.hyuvms.business.service;

import android.content.Context;

import com.talbemex.hyuvms.entity.device.DeviceSession;

public interface PlaybackMonitor {
    void startMonitor();

    void attach(Context context);

    void updateStatus(boolean addToList, boolean isAvailable, int status);

    boolean isMonitored(DeviceSession session);

    boolean checkFile(DeviceSession session, String filePath);

    void stopMonitor();

    void removeChannel(DeviceSession session);

    void clear();

    void addChannel(DeviceSession session);

    boolean isOnline(DeviceSession session);

    boolean isRecordingOn(DeviceSession session);

    boolean isPlayable(DeviceSession session);

    boolean needsRefresh(DeviceSession session);
}
