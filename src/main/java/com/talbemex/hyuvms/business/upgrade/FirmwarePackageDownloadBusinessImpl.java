/*
 * Starts a parallel download of a list of firmware package URLs, saving each under the app's
 * download directory in a subfolder named after the URL's second-to-last path segment. onCompleted
 * maps URLs to DownloadTask pairs, turns each into a FileDownloader task tagged by position, and
 * starts them together under one queue that reports to the given listener.
 */
package com.talbemex.hyuvms.business.upgrade;

import com.talbemex.hyuvms.business.upgrade.api.DownloadBatchListener;
import com.talbemex.hyuvms.business.upgrade.model.DownloadTask;
import com.talbemex.hyuvms.util.AppPaths;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FirmwarePackageDownloadBusinessImpl implements DownloadBatchListener {
    private static FirmwarePackageDownloadBusinessImpl instance;
    private static String tag = "FirmwarePackageDownloadBusiness";

    public synchronized static DownloadBatchListener getInstance() {
        if (instance == null) {
            instance = new FirmwarePackageDownloadBusinessImpl();
        }

        return instance;
    }

    /**
     * Splits on '/', so for a/b/c.bin this gives b and getFileName gives c.bin. A URL with no
     * slash has no parent, and the built path then contains the text null.
     */
    private String getParentFolderName(String path) {
        String[] split = path.split("/");
        int length = split.length;
        return length - 2 >= 0 ? split[length - 2] : null;
    }

    private String getFileName(String path) {
        String[] split = path.split("/");
        int length = split.length;
        return length - 1 >= 0 ? split[length - 1] : null;
    }

    @Override
    public void onCompleted(FileDownloadListener listener, ArrayList<String> urls) {
        // A null listener or an empty list starts nothing.
        if (listener != null && !urls.isEmpty()) {
            ArrayList<DownloadTask> downloads = new ArrayList<>();

            for (String url : urls) {
                String folder = this.getParentFolderName(url);
                String path = AppPaths.getDownloadDir() + File.separator + folder + File.separator + this.getFileName(url);
                DownloadTask task = new DownloadTask(url, path);
                downloads.add(task);
            }

            List<BaseDownloadTask> tasks = new ArrayList<>();
            int index = 0;

            // tags are numbered from 1
            for (DownloadTask task : downloads) {
                BaseDownloadTask appendant = FileDownloader.getImpl().create(task.getUrl()).setPath(task.getPath());
                index++;
                tasks.add(appendant.setTag(Integer.valueOf(index)));
            }

            // Progress is reported once per task, callbacks run synchronously, and each failed
            // task is retried up to two times.
            new FileDownloadQueueSet(listener)
                    .setCallbackProgressTimes(1)
                    .downloadTogether(tasks)
                    .setSyncCallback(true)
                    .setAutoRetryTimes(2)
                    .start();
        }
    }
}
