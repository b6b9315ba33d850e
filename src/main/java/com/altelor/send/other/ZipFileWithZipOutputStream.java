/*
 * Pairs an archive file with the stream writing it, so ZipUtil can test whether both opened and
 * whether the next file still fits.
 */
package com.altelor.send.other;

import java.io.File;
import java.util.zip.ZipOutputStream;

/**
 * Zipfile和ZipOutputStream包装类
 */
public class ZipFileWithZipOutputStream {

    public ZipFileWithZipOutputStream(File zipFile, ZipOutputStream zipOutputStream){
        this.zipFile = zipFile;
        this.zipOutputStream = zipOutputStream;
    }

    private File zipFile;
    private ZipOutputStream zipOutputStream;

    public File getZipFile() {
        return zipFile;
    }

    public ZipOutputStream getZipOutputStream() {
        return zipOutputStream;
    }

    public boolean isValid(){
        if(zipFile == null || zipOutputStream == null){
            return false;
        }
        return true;
    }


    /**
     * An empty archive accepts any file, so the first file always fits; otherwise a folder counts
     * as 0, and a file's raw length is added to the archive's bytes on disk, e.g. 8 + 3 against
     * maxSize 10 gives true.
     */
    public boolean isZipFileMoreThanMaxSize(long maxSize, String tempFilePath) {
        long tempFileLength = 0;
        if (zipFile != null && zipFile.length() == 0) {
            return false;
        }

        File file = new File(tempFilePath);
        if (!file.isDirectory()) {
            tempFileLength = file.length();
        }

        //zipFile为null时视为超出大小
        if (zipFile == null || tempFileLength + zipFile.length() > maxSize) {
            return true;
        }
        return false;
    }
}
