package com.talbemex.hyuvms.data.playback;

import com.talbemex.hyuvms.entity.PlaybackMemoryChannel;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The channels of the playback windows, one per window, with their time spans.
 */
public class PlaybackChannelManager {
    private static PlaybackChannelManager instance = null;
    private final ArrayList<PlaybackMemoryChannel> channels = new ArrayList<>();

    private PlaybackChannelManager() {
    }

    public static synchronized PlaybackChannelManager getInstance() {
        if (instance == null) {
            instance = new PlaybackChannelManager();
        }
        return instance;
    }

    public synchronized ArrayList<PlaybackMemoryChannel> getChannels() {
        return new ArrayList<>(channels);
    }

    /** Replaces all channels. */
    public synchronized void setChannels(ArrayList<PlaybackMemoryChannel> list) {
        channels.clear();
        if (list != null) {
            channels.addAll(list);
        }
    }

    /** Adds the channel, taking the place of the one of its window. */
    public synchronized void saveChannel(PlaybackMemoryChannel channel) {
        removeWindow(channel.getWindowIndex());
        channels.add(channel);
    }

    public synchronized void addChannel(PlaybackMemoryChannel channel) {
        saveChannel(channel);
    }

    /**
     * The window's playback stopped but its channel stays: it resumes at the window's current time
     * (0 after a reset: from the start of its span).
     */
    public synchronized void addChannel(PlayItem item) {
        PlaybackMemoryChannel channel = getMemoryChannel(item);
        if (channel != null && item.getChannelInfo() != null) {
            channel.setPlaybackTime(item.getChannelInfo().getTotalBytes());
        }
    }

    public synchronized void removeChannel(PlayItem item) {
        removeWindow(item.getContainer().getWindowSerial());
    }

    public synchronized PlaybackMemoryChannel getMemoryChannel(PlayItem item) {
        int window = item.getContainer().getWindowSerial();
        for (PlaybackMemoryChannel channel : channels) {
            if (channel.getWindowIndex() == window) {
                return channel;
            }
        }
        return null;
    }

    public synchronized boolean hasChannel(int window) {
        for (PlaybackMemoryChannel channel : channels) {
            if (channel.getWindowIndex() == window) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isWindowOccupied(int window) {
        return hasChannel(window);
    }

    /** A window was dragged onto another: their channels change places. */
    public synchronized void swapChannels(int dragIndex, int dropIndex) {
        for (PlaybackMemoryChannel channel : channels) {
            if (channel.getWindowIndex() == dragIndex) {
                channel.setWindowSerial(dropIndex);
            } else if (channel.getWindowIndex() == dropIndex) {
                channel.setWindowSerial(dragIndex);
            }
        }
    }

    public synchronized void clearAll() {
        channels.clear();
    }

    private void removeWindow(int window) {
        Iterator<PlaybackMemoryChannel> it = channels.iterator();
        while (it.hasNext()) {
            if (it.next().getWindowIndex() == window) {
                it.remove();
            }
        }
    }
}
