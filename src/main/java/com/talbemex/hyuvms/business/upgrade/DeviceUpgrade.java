package com.talbemex.hyuvms.business.upgrade;

public class DeviceUpgrade {
    /**
     * Renaming a constant changes its name() and valueOf() text, and reordering changes ordinal().
     */
    public enum Status {
        NOT_START, // 未进行
        DOWNLOADING_FIRMWARE, // 正在下载固件包/升级包
        UPGRADING_DEVICE, // 正在升级
        UPDGRADE_FAILED, // 固件包升级失败
        DOWNLOAD_FAILED, // 固件包下载失败
        DOWNLOAD_SUCCESS, // 固件包下载成功
        UPGRADE_SUCCESS // 固件包升级成功
    }
}
