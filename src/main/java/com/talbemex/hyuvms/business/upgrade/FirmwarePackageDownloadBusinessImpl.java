package com.talbemex.hyuvms.business.upgrade;

import com.talbemex.hyuvms.business.upgrade.api.DownloadBatchListener;
import com.talbemex.hyuvms.business.upgrade.model.DownloadTask;
import com.talbemex.hyuvms.util.AppPaths;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.i;
import com.liulishuo.filedownloader.m;
import com.liulishuo.filedownloader.s;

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
     * Example: "a/b/c.bin" splits into a, b and c.bin, giving "b". Fewer than two parts gives
     * null.
     */
    private String getParentFolderName(String path) {
        String[] split = path.split("/");
        int length = split.length;
        return length - 2 >= 0 ? split[length - 2] : null;
    }

    /**
     * split drops trailing empty strings, so input made only of slashes gives length 0 and returns
     * null.
     */
    private String getFileName(String path) {
        String[] split = path.split("/");
        int length = split.length;
        return length - 1 >= 0 ? split[length - 1] : null;
    }

    /**
     * Does nothing for a null listener or an empty list. Each URL maps to the AppPaths directory,
     * then the parent folder, then the file name, so "a/b/c.bin" becomes dir/b/c.bin.
     */
    @Override
    public void onCompleted(i listener, ArrayList<String> urls) {
        if (listener != null && !urls.isEmpty()) {
            ArrayList<DownloadTask> downloads = new ArrayList<>();

            for (String url : urls) {
                String folder = this.getParentFolderName(url);
                String path = AppPaths.getDownloadDir() + File.separator + folder + File.separator + this.getFileName(url);
                DownloadTask task = new DownloadTask(url, path);
                downloads.add(task);
            }

            List<a_2> tasks = new ArrayList<>();
            int index = 0;

            // tags are numbered from 1
            for (DownloadTask task : downloads) {
                a_2 appendant = s.a().a(task.getUrl()).a(task.getPath());
                // The index is incremented before use, so the first task gets 1.
                index++;
                tasks.add(appendant.a(Integer.valueOf(index)));
            }

            new m(listener)
                    .b(1)
                    .a(tasks)
                    .a(true)
                    .a(2)
                    .a();
        }
    }
}
