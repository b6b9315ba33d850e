/*
 * Records a device's download path, queues downloads by url and id, and reports running state,
 * status and progress per download id.
 */
package com.talbemex.hyuvms.business.upgrade.api;

import com.talbemex.hyuvms.entity.device.DeviceSession;

/**
 * 升级下载管理接口
 */
public interface DownloadController {
    int insert(DeviceSession device, String path);

    void deleteFile(String path);

    void addDownload(String url, int id, String path, String description, String thumbnail, int freeSpace, long totalSpace);

    boolean isRunning(int id);

    boolean start(DeviceSession device);

    int getStatus(int downloadId);

    int getProgress(int downloadId);
}
