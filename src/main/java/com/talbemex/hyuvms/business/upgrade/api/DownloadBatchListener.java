package com.talbemex.hyuvms.business.upgrade.api;

import com.liulishuo.filedownloader.i;

import java.util.ArrayList;

/**
 * 批量下载监听
 */
public interface DownloadBatchListener {
    /**
     * @param task 下载任务
     */
    void onCompleted(i task, ArrayList<String> allPaths);
}
