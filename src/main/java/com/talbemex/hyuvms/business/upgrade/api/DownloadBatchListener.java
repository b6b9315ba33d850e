package com.talbemex.hyuvms.business.upgrade.api;

import com.liulishuo.filedownloader.FileDownloadListener;

import java.util.ArrayList;

/**
 * 批量下载监听
 */
public interface DownloadBatchListener {
    /**
     * @param task 下载任务
     */
    void onCompleted(FileDownloadListener task, ArrayList<String> allPaths);
}
