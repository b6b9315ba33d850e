/*
 * An upgrade download's id, path, size and validity, with setters for progress, pause and running,
 * and pause and done checks.
 */
package com.talbemex.hyuvms.business.upgrade.api;

/**
 * 升级下载信息
 */
public interface DownloadInfo {
    int getId();

    boolean isValid();

    String getPath();

    long getSize();

    void setProgress(int progress);

    void setPaused(boolean paused);

    boolean isPaused();

    void setRunning(boolean running);

    boolean isDone();
}
