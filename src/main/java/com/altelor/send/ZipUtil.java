/*
 * Packs the regular files lying directly inside a source folder into zip archives named "android_"
 * plus a millisecond timestamp; subfolders are skipped, not searched. The three-argument zipFolder
 * writes every file into one archive and returns its path. The size-limited overload starts a new
 * archive whenever the next file would push the current one past the limit. Both overloads are
 * synchronized on the class, which also guards lastZipFileName, the only shared state.
 * getZipFilePath chooses and creates an output folder beside a given file.
 */
package com.altelor.send;

import android.util.Log;

import com.altelor.send.other.ZipFileWithZipOutputStream;
import com.altelor.util.ToolUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final String TAG = "ZipUtil";

    /**
     * Full path of the archive most recently opened by getNewZipOutputStream; only the
     * synchronized size-limited zipFolder reaches that method, so access is serialized.
     */
    private static String lastZipFileName;

    /**
     * The returned wrapper may carry a null stream (creation, deletion or opening failed), so
     * callers must check isValid before writing.
     */
    private static ZipFileWithZipOutputStream getNewZipOutputStream(String zipFileNamePath) {
        ZipOutputStream zipOutputStream = null;
        File zipFile = null;
        String zipFileName = zipFileNamePath + File.separator + getZipFileName();
        // Waits for the clock to move on, so a new archive never reuses the previous archive's name.
        while (zipFileName.equals(lastZipFileName)) {
            zipFileName = zipFileNamePath + File.separator + getZipFileName();
        }
        lastZipFileName = zipFileName;
        try {
            zipFile = new File(zipFileName);
            boolean res = true;
            if (!zipFile.exists()) {
                res = zipFile.createNewFile();
                Log.e("zipFolder", "createNewFile::res = " + res);
            } else {
                // A file already at this path is deleted and recreated so the archive starts
                // empty; if deletion fails the wrapper gets no stream.
                if (zipFile.delete()) {
                    res = zipFile.createNewFile();
                    Log.e("zipFolder", "createNewFile::res = " + res);
                } else {
                    res = false;
                    Log.e("zipFolder", "delete zipFile failed ");
                }
            }

            if (res) {
                zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ZipFileWithZipOutputStream(zipFile, zipOutputStream);
    }

    private static String getZipFileName() {
        // Gives "android_" followed by 17 digits, year through milliseconds, so calls at least 1
        // ms apart get distinct names; the fixed locale keeps the format independent of the device
        // default.
        String dateStr = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        return "android" + '_' + dateStr + ".zip";
    }

    /**
     * Picks the "logZip" or "crashZip" folder beside the given file, e.g. a file in /x/logs with
     * zipDirEnable true gives /x/logs/logZip; mkdirs failure is only logged and the path is
     * returned anyway.
     */
    public static String getZipFilePath(File file, boolean zipDirEnable) {
        File dirParent = null;
        if (zipDirEnable) {
            dirParent = new File(file.getParent() + "/logZip");
        } else {
            dirParent = new File(file.getParent() + "/crashZip");
        }
        if (!dirParent.exists()) {
            Log.e(TAG, "file.mkdirs() result:" + dirParent.mkdirs());
        }
        return dirParent.getAbsolutePath();
    }

    /**
     * True only for a non-empty path naming an existing folder that lists at least one entry.
     */
    private static boolean isValidSourceFilePath(String folderPath) {
        boolean res = false;
        if (!ToolUtils.isEmptyCharSequence(folderPath)) {
            File folderFile = new File(folderPath);
            if (folderFile.exists() && folderFile.isDirectory()) {
                String[] fileList = folderFile.list();
                if (fileList != null && fileList.length > 0) {
                    res = true;
                }
            }
        }
        return res;
    }

    private static void releaseZipOutputStream(ZipOutputStream zipOutputStream) {
        if (zipOutputStream != null) {
            try {
                // finish writes the archive's central directory; close sits in finally so the file
                // handle is released even if finish throws.
                zipOutputStream.finish();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * filePath is a bare name inside folderPath and becomes the entry name, so archives are flat;
     * anything that is not a regular file, and a null stream, are ignored.
     */
    private static void zipFiles(String folderPath, String filePath, ZipOutputStream zipOutputStream) {
        Log.d(TAG, "folderPath = " + folderPath + ", filePath = " + filePath);
        if (zipOutputStream != null) {
            File file = new File(folderPath + "/" + filePath);
            if (file.isFile()) {
                FileInputStream fileInputStream = null;
                ZipEntry zipEntry = new ZipEntry(filePath);
                try {
                    fileInputStream = new FileInputStream(file);
                    zipOutputStream.putNextEntry(zipEntry);
                    int len;
                    // One 1 MiB buffer serves every read; only len bytes are written because the
                    // last read usually fills it partly.
                    byte[] buffer = new byte[1048576];
                    while ((len = fileInputStream.read(buffer)) != -1) {
                        zipOutputStream.write(buffer, 0, len);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // closeEntry runs even after a failed read, so the next file starts a
                        // fresh entry.
                        zipOutputStream.closeEntry();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * @return 压缩文件路径；参数为空、源目录不存在或为空时返回 null
     */
    public static synchronized String zipFolder(String folderPath, String zipFileNamePath) {
        // Empty or null arguments return null before any archive file is created.
        if (folderPath == null || "".equals(folderPath) || zipFileNamePath == null || "".equals(zipFileNamePath)) {
            return null;
        }
        boolean res = true;
        ZipOutputStream zipOutputStream = null;
        // Unlike the size-limited overload, this one does not consult lastZipFileName.
        String zipFileName = zipFileNamePath + File.separator + getZipFileName();
        try {
            File zipFile = new File(zipFileName);
            if (!zipFile.exists()) {
                res = zipFile.createNewFile();
                Log.e("zipFolder", "createNewFile::res = " + res);
            } else {
                // Only a folder occupying the name is replaced; an existing regular file is
                // truncated when the FileOutputStream opens it.
                if (zipFile.isDirectory() && zipFile.delete()) {
                    res = zipFile.createNewFile();
                    Log.e("zipFolder", "createNewFile::res = " + res);
                }
            }
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            File file = new File(folderPath);
            // A missing or empty source folder returns null after the archive file was created;
            // the finally block still closes the stream.
            if (file.exists()) {
                String[] fileList = file.list();
                if (fileList != null && fileList.length > 0) {
                    for (String fileName : fileList) {
                        zipFiles(folderPath, fileName, zipOutputStream);
                    }

                    zipOutputStream.finish();
                } else {
                    return null;
                }

            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return zipFileName;
    }

    /**
     * Splits output by size: with zipMaxSize 10 MB, an archive holding 8 MB on disk and a 3 MB
     * next file give 11 > 10, so that archive is finished and the file goes into a new one. A file
     * larger than the limit still goes alone into a fresh archive.
     */
    public static synchronized void zipFolder(String folderPath, String zipFileNamePath, long zipMaxSize) {
        Log.e(TAG, "zipFolder()");
        if (!isValidSourceFilePath(folderPath)) {
            return;
        }
        if (ToolUtils.isEmptyCharSequence(zipFileNamePath)) {
            return;
        }
        ZipFileWithZipOutputStream zipFileWithZipOutputStream = getNewZipOutputStream(zipFileNamePath);
        if (!zipFileWithZipOutputStream.isValid()) {
            return;
        }
        // The folder is listed again here, after validation, so its contents may differ from what
        // isValidSourceFilePath saw.
        String[] fileList = new File(folderPath).list();
        Log.e(TAG, "fileList length: " + (fileList != null ? fileList.length : null));
        if (fileList != null && fileList.length > 0) {
            for (String tempFileName : fileList) {
                Log.e(TAG, "tempFile name:" + tempFileName);
                String tempFilePath = folderPath + "/" + tempFileName;
                if (zipFileWithZipOutputStream.isZipFileMoreThanMaxSize(zipMaxSize, tempFilePath)) {
                    releaseZipOutputStream(zipFileWithZipOutputStream.getZipOutputStream());
                    zipFileWithZipOutputStream = getNewZipOutputStream(zipFileNamePath);
                }
                // If the replacement archive could not be opened, this file is skipped.
                if (zipFileWithZipOutputStream.isValid()) {
                    zipFiles(folderPath, tempFileName, zipFileWithZipOutputStream.getZipOutputStream());
                }
            }
        }
        // Finishes whichever archive is open last; releaseZipOutputStream ignores a null stream.
        releaseZipOutputStream(zipFileWithZipOutputStream.getZipOutputStream());
    }
}
