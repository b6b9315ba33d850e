/*
 * Keeps one in-memory list of the app's pictures and videos, built by scanning two directories and
 * sorted newest first by file time. scan rebuilds the list from disk, addMedia and deleteItem
 * change it in place, and the date queries read it. Every public instance method is synchronized
 * on the single instance, so these calls do not interleave. reset deletes the selected items, then
 * rescans.
 */
package com.talbemex.hyuvms.manager.media;

import com.talbemex.hyuvms.entity.MediaItem;
import com.talbemex.hyuvms.util.AppPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The pictures (picture directory, *.jpg) and videos (record directory, *.mp4) taken in the app,
 * grouped by day, newest first.
 */
public class MediaRepository {
    private static MediaRepository instance = null;
    /**
     * Kept sorted newest first; the date queries rely on that order.
     */
    private final List<MediaItem> items = new ArrayList<>();

    private MediaRepository() {
    }

    public static synchronized MediaRepository getInstance() {
        if (instance == null) {
            instance = new MediaRepository();
        }
        return instance;
    }

    /** Deletes the selected items (files and thumbnails) and reads both directories again. */
    public synchronized void reset() {
        // Iterates over a copy because deleteItem removes from items, which would break an
        // iterator over the list itself.
        for (MediaItem item : new ArrayList<>(items)) {
            if (item.isSelected()) {
                deleteItem(item);
            }
        }
        scan();
    }

    /** Reads both directories again. */
    public synchronized void scan() {
        items.clear();
        File[] pictures = new File(AppPaths.getPictureDir()).listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // added from it.
        if (pictures != null) {
            for (File file : pictures) {
                // The suffix test is case-sensitive, so a file named A.JPG is left out.
                if (file.isFile() && file.getName().endsWith(".jpg")) {
                    // Drops the four-character extension: for clip_01.jpg the base is clip_01,
                    // from which the thumbnail path is built.
                    String base = file.getName().substring(0, file.getName().length() - 4);
                    items.add(new MediaItem(MediaItem.MediaType.PICTURE, file.getName(), file.getPath(),
                            AppPaths.buildImagePath(base, false), dateOf(file), file.lastModified()));
                }
            }
        }
        File[] videos = new File(AppPaths.getRecordDir()).listFiles();
        if (videos != null) {
            for (File file : videos) {
                if (file.isFile() && file.getName().endsWith(".mp4")) {
                    String base = file.getName().substring(0, file.getName().length() - 4);
                    items.add(new MediaItem(MediaItem.MediaType.VIDEO, file.getName(), file.getPath(),
                            AppPaths.buildImagePath(base, false), dateOf(file), file.lastModified()));
                }
            }
        }
        sort();
    }

    private static String dateOf(File file) {
        // %tF formats the modification time as year-month-day, the key that every date query
        // compares against.
        return String.format(Locale.getDefault(), "%tF", file.lastModified());
    }

    private void sort() {
        Collections.sort(items, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem a, MediaItem b) {
                // Comparing b before a gives descending order, and Long.compare avoids the
                // overflow that subtracting two times could cause.
                return Long.compare(b.getTime(), a.getTime());
            }
        });
    }

    public synchronized void addMedia(MediaItem item) {
        items.add(item);
        sort();
    }

    /** Deletes the item's file and thumbnail. */
    public synchronized void deleteItem(MediaItem item) {
        // MediaItem does not override equals, so only this very instance is removed.
        items.remove(item);
        new File(item.getFilePath()).delete();
        if (item.getPath() != null) {
            new File(item.getPath()).delete();
        }
    }

    /** The days that have items, newest first. */
    public synchronized List<String> getDates() {
        List<String> dates = new ArrayList<>();
        for (MediaItem item : items) {
            // Items are sorted newest first, so each day is first met at its newest item and the
            // days come out newest first too.
            if (!dates.contains(item.getDate())) {
                dates.add(item.getDate());
            }
        }
        return dates;
    }

    public synchronized List<MediaItem> getItemsByDate(String date) {
        List<MediaItem> list = new ArrayList<>();
        for (MediaItem item : items) {
            if (item.getDate().equals(date)) {
                list.add(item);
            }
        }
        return list;
    }

    public synchronized MediaItem findItem(String date, String name) {
        for (MediaItem item : items) {
            if (item.getDate().equals(date) && item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }
}
