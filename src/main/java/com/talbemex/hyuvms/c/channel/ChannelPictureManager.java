/*
 * Indexes channel pictures stored on disk as one sub-folder per channel under
 * AppPaths.getChannelPictureDir(). For each channel it holds records of the .jpg files modified in
 * the 7 days before the singleton was created. The scan runs once in the constructor; after that,
 * addPicture extends the index in memory, and removeChannel drops a channel from memory and
 * deletes its folder. Every access to the map and the name list happens under lock, and the
 * getters return copies so callers can iterate without holding it.
 */
package com.talbemex.hyuvms.c.channel;

import android.util.Log;

import com.talbemex.hyuvms.util.AppPaths;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class ChannelPictureManager {

    private static ChannelPictureManager instance;
    /**
     * Channel names in the order they were first seen, whereas the TreeMap keeps its keys sorted.
     */
    private final List<String> channelNames = new ArrayList<>();
    private final TreeMap<String, List<PictureRecord>> channelPictures = new TreeMap<>();
    private final Object lock = new Object();
    /**
     * Set once at construction, so the age filter measures from startup, not from the moment each
     * file is checked.
     */
    private long loadTime;

    private ChannelPictureManager() {
        loadTime = System.currentTimeMillis();
        reload();
    }

    public static synchronized ChannelPictureManager getInstance() {
        if (instance == null) {
            instance = new ChannelPictureManager();
        }
        return instance;
    }

    private void deleteRecursively(File file) {
        // Children are deleted first because a directory can only be deleted once empty. A null
        // listFiles result is treated as no children.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    private void reload() {
        // loadDirectory takes the same lock again. Java monitors are re-entrant, so the nested
        // synchronized block does not block.
        synchronized (lock) {
            channelNames.clear();
            channelPictures.clear();
            loadDirectory(AppPaths.getChannelPictureDir());
        }
    }

    private void loadDirectory(String dirPath) {
        synchronized (lock) {
            File absoluteDir = new File(dirPath);
            if (absoluteDir.exists() && absoluteDir.isDirectory()) {
                FilenameFilter fileFilter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".jpg");
                    }
                };

                File[] files = absoluteDir.listFiles();
                if (files != null && files.length != 0) {
                    for (File channelFolder : files) {
                        if (channelFolder.isDirectory()) {
                            File[] jpgFiles = channelFolder.listFiles(fileFilter);
                            // A folder enters the index once it holds at least one .jpg, even if
                            // none passes the age check. That leaves the channel listed with an
                            // empty picture list.
                            if (jpgFiles != null && jpgFiles.length != 0) {
                                String channelName = channelFolder.getName();
                                List<PictureRecord> list = channelPictures.get(channelName);
                                if (list == null) {
                                    list = new LinkedList<>();
                                    channelPictures.put(channelName, list);
                                    channelNames.add(channelName);
                                }
                                // only pictures from the last 7 days
                                for (File file : jpgFiles) {
                                    // 7 * 24 * 3600 * 1000L is 604,800,000 ms, one week. Only
                                    // regular files younger than that are recorded.
                                    if (file.isFile() && loadTime - file.lastModified() < (7 * 24 * 3600 * 1000L)) {
                                        String fileName = file.getName();
                                        String absoluteFilePath = file.getAbsolutePath();
                                        list.add(new PictureRecord(fileName, absoluteFilePath));
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Log.i("ChannelPictureManager", "dirPath not exist: " + dirPath);
            }
        }
    }

    public List<PictureRecord> getPictures(String channelName) {
        synchronized (lock) {
            List<PictureRecord> list = channelPictures.get(channelName);
            // An unknown channel gives null, not an empty list.
            return list == null ? null : new ArrayList<>(list);
        }
    }

    public void addPicture(String channelName, String pictureName, String filePath) {
        synchronized (lock) {
            List<PictureRecord> list = channelPictures.get(channelName);
            // The first picture for a new channel creates its list and appends the name, so this
            // path adds no duplicate names. No file is written, only the in-memory index.
            if (list == null) {
                list = new LinkedList<>();
                list.add(new PictureRecord(pictureName, filePath));
                channelPictures.put(channelName, list);
                channelNames.add(channelName);
            } else {
                list.add(new PictureRecord(pictureName, filePath));
            }
        }
    }

    public List<String> getChannelNames() {
        synchronized (lock) {
            return new ArrayList<>(channelNames);
        }
    }

    public void removeChannel(String channelName) {
        synchronized (lock) {
            channelPictures.remove(channelName);
            channelNames.remove(channelName);
            // The folder path joins the root and the channel name with "/". The disk deletion runs
            // while lock is held, so other callers wait until it finishes.
            String dirPath = AppPaths.getChannelPictureDir() + "/" + channelName;
            File absoluteDir = new File(dirPath);
            if (absoluteDir.exists()) {
                deleteRecursively(absoluteDir);
            }
        }
    }
}
