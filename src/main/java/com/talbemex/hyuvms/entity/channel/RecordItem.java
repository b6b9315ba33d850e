/*
 * Plain holder for one recording entry: its ID, timestamp, duration, file name and path, finished
 * flag, status, description and remark. Each field is read and written only through its own getter
 * and setter, with no checks or conversions. Before any setter is called, the text fields are
 * empty strings rather than null, finished is false and status is -1, so callers can tell an entry
 * whose status was never set. The ID, timestamp and duration start at zero.
 */
package com.talbemex.hyuvms.entity.channel;

/**
 * 录像信息
 */

public class RecordItem {

    private int recordId;
    private long timestamp;
    private int duration;
    private String fileName = "";
    private String filePath = "";
    private boolean finished = false;
    /**
     * -1 is the value before setStatus is ever called.
     */
    private int status = -1;
    private String description = "";
    private String remark = "";

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getFileName() {
        return fileName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getRemark() {
        return remark;
    }
}
