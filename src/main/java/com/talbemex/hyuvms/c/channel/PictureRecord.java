package com.talbemex.hyuvms.c.channel;

/**
 * A stored thumbnail picture of a channel: its file name and path.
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
