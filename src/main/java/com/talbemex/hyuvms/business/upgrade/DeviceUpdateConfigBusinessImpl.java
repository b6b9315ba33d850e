/*
 * Stores the device-upgrade download preferences in SystemConfig and measures or clears the
 * download directory. Each setter writes one SystemConfig value, and the two boolean setters also
 * broadcast the new value within the app's own package; each getter reads the same value back.
 * Size queries walk the directory tree recursively, summing per-file sizes, and isValid deletes
 * the whole directory.
 */
package com.talbemex.hyuvms.business.upgrade;

import android.content.Intent;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.upgrade.api.DownloadInfo;
import com.talbemex.hyuvms.util.AppPaths;
import com.talbemex.hyuvms.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class DeviceUpdateConfigBusinessImpl implements DownloadInfo {
    private static DeviceUpdateConfigBusinessImpl instance;
    private static String tag = "DeviceUpdateConfigBusiness";
    // 获取文件的大小
    private static long getPathSize(String path) {
        // Returns the byte size of a file or of a directory tree; any exception is logged and
        // yields 0.
        File file = new File(path);
        long size = 0;

        try {
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "获取文件大小失败!");
        }

        return size;
    }

    public synchronized static DownloadInfo getInstance() {
        if (instance == null) {
            instance = new DeviceUpdateConfigBusinessImpl();
        }

        return instance;
    }

    /**
     * Chooses the largest binary unit below the value and keeps one decimal: 1536 gives 1.5KB, 500
     * gives 500.0B, and 0 gives the fixed text 0.0MB.
     */
    private static String formatSize(long fileSize) {
        String fileSizeString = "0.0MB";
        DecimalFormat df = new DecimalFormat("#.0");
        if (0L != fileSize) {
            if (fileSize < 1024L) {
                fileSizeString = df.format((double)fileSize)  + "B";
            } else if (fileSize < 1048576L) {
                fileSizeString = df.format((double)fileSize / 1024.0D)  + "KB";
            } else if (fileSize < 1073741824L) {
                fileSizeString = df.format((double)fileSize / 1048576.0D)  + "MB";
            } else {
                fileSizeString = df.format((double)fileSize / 1.073741824E9D)  + "GB";
            }
        }

        return fileSizeString;
    }

    /**
     * Deletes children before their directory, since File.delete cannot remove a non-empty
     * directory. If listing fails, deleting the directory is still attempted.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile != null) {
                File[] children = childFile;
                int count = childFile.length;

                for(int index = 0; index < count; ++index) {
                    File fileChild = children[index];
                    this.deleteRecursively(fileChild);
                }
            }

            file.delete();
        } else if (file.exists()) {
            file.delete();
        }

    }

    /**
     * Uses available() on a fresh stream as the file length; a missing file or an I/O error gives
     * 0 and is logged.
     */
    private static long getFileSize(File file) {
        long size = 0L;
        FileInputStream fis = null;

        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                size = (long)fis.available();
            } else {
                Logger.error(tag, "获取文件大小不存在!");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(tag, "获取文件大小失败!");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return size;
    }

    /**
     * Unlike getPathSize, this variant does not catch exceptions from the size walk.
     */
    private static String formatPathSize(String path) {
        File file = new File(path);
        return formatSize(file.isDirectory() ? getDirectorySize(file) : getFileSize(file));
    }

    // 获取文件夹大小
    private static long getDirectorySize(File dir) {
        long size = 0L;
        // listFiles returns null on an I/O error, and such a directory counts as 0.
        File[] filelist = dir.listFiles();
        if (filelist != null) {
            File[] children = filelist;
            int count = filelist.length;

            for(int index = 0; index < count; ++index) {
                File value = children[index];
                if (value.isDirectory()) {
                    size += getDirectorySize(value);
                } else {
                    size += getFileSize(value);
                }
            }
        }

        return size;
    }

    @Override
    public void setProgress(int value) {
        // setProgress and getId share the package cache limit setting.
        SystemConfig.getInstance().setPackageCacheLimit(value);
    }

    @Override
    public void setPaused(boolean type) {
        // Stores the automatic-download flag, then broadcasts it under the extra
        // download_automatically; setPackage keeps the broadcast within this app.
        SystemConfig.getInstance().setDownloadAutomated(type);
        Intent intent = new Intent();
        intent.setAction("com.talbemex.hyuvms.business.deviceUpdate.downloadAutomatically");
        intent.putExtra("download_automatically", type);
        intent.setPackage(CustomApplication.getInstance().getPackageName());
        CustomApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public void setRunning(boolean type) {
        // Same pattern for the automatic update-check flag, sent as check_upgrade_automatically.
        SystemConfig.getInstance().setAutoCheckUpdate(type);
        Intent intent = new Intent();
        intent.setAction("com.talbemex.hyuvms.business.deviceUpdate.autoCheckUpgrade");
        intent.putExtra("check_upgrade_automatically", type);
        intent.setPackage(CustomApplication.getInstance().getPackageName());
        CustomApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public boolean isPaused() {
        // isPaused reads the automatic-download flag and isDone reads the automatic update-check
        // flag, the values the two setters above write.
        return SystemConfig.getInstance().isDownloadAutomated();
    }

    @Override
    public boolean isDone() {
        return SystemConfig.getInstance().isAutoCheckUpdate();
    }

    @Override
    public int getId() {
        return SystemConfig.getInstance().getPackageCacheLimit();
    }

    @Override
    public boolean isValid() {
        // Removes the download directory with everything in it and returns true in every case,
        // including when the directory is missing.
        File dir = new File(AppPaths.getDownloadDir());
        if (dir.exists() && dir.isDirectory()) {
            deleteRecursively(dir);
        } else {
            Logger.debug(tag, "dirPath not exist:");
        }

        return true;
    }


    @Override
    public String getPath() {
        // getPath returns the formatted size text of the download directory, while getSize returns
        // the raw byte count with exceptions caught.
        return formatPathSize(AppPaths.getDownloadDir());
    }

    @Override
    public long getSize() {
        return getPathSize(AppPaths.getDownloadDir());
    }
}
