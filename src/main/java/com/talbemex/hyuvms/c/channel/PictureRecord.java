package com.talbemex.hyuvms.c.channel;

/**
 * 通道封面图: file name ("%03d.jpg" of the channel number) and its absolute path
 */
public class PictureRecord {
    private final String fileName;
    private final String path;

    public PictureRecord(String fileName, String path) {
        this.fileName = fileName;
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }
}
