package com.talbemex.hyuvms.entity;

/**
 * A picture or video in the phone's gallery of the app: its file, its thumbnail (path, shown in
 * the lists), the day it was taken (yyyy-MM-dd) and its time.
 */
public class MediaItem {
    public enum MediaType {
        PICTURE,
        VIDEO
    }

    private final MediaType type;
    private final String name;
    private final String filePath;
    private final String path;
    private final String date;
    private final long time;
    private boolean selected = false;

    public MediaItem(MediaType type, String name, String filePath, String thumbPath, String date, long time) {
        this.type = type;
        this.name = name;
        this.filePath = filePath;
        this.path = thumbPath;
        this.date = date;
        this.time = time;
    }

    public MediaType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The thumbnail shown for the item. */
    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }

    public long getTime() {
        return time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
