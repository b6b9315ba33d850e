package com.talbemex.hyuvms.business.upgrade.model;

/**
 * 固件包下载任务: the package url and the local file it is saved to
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
