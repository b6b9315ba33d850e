/*
 * Download contract: per-session start, permission and progress checks, stopping by task id, local
 * file lookup and deletion, plus bulk pause, resume and clear across tasks.
 */
package com.talbemex.hyuvms.business.service;

import com.talbemex.hyuvms.entity.device.DeviceSession;

public interface DownloadManager {
    boolean stopDownload(String taskId);

    boolean deleteFile(String filePath);

    boolean isDownloading(DeviceSession session);

    boolean canDownload(DeviceSession session);

    boolean startDownload(DeviceSession session);

    boolean hasLocalFile(String fileName);

    void pauseAll();

    void clearTasks();

    void resumeAll();
}
