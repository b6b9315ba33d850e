package com.talbemex.hyuvms.business.upgrade.model;

/**
 * A firmware package to download: its address and the file to write.
 */
public class DownloadTask {
    private final String url;
    private final String path;

    public DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
