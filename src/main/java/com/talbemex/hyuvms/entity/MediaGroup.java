/*
 * Pairs one day's key with that day's items. The list is kept by reference, so getCount always
 * reports its current size.
 */
package com.talbemex.hyuvms.entity;

import java.util.List;

/**
 * The pictures and videos of one day.
 */
public class MediaGroup {
    private final String date;
    private final List<MediaItem> items;

    public MediaGroup(String date, List<MediaItem> items) {
        this.date = date;
        this.items = items;
    }

    public String getDate() {
        return date;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }
}
