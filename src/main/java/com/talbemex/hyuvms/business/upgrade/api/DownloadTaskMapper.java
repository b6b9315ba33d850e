package com.talbemex.hyuvms.business.upgrade.api;

import com.talbemex.hyuvms.common.error.ErrorResult;
import com.talbemex.hyuvms.entity.device.DeviceSession;

/**
 * 升级下载任务映射
 */
public interface DownloadTaskMapper {
    /**
     * @param device 设备
     */
    ErrorResult toTask(DeviceSession device);
}
