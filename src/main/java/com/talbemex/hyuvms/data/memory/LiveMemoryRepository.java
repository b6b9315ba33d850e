package com.talbemex.hyuvms.data.memory;

import com.talbemex.hyuvms.entity.MemoryChannel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The channels shown in the live-view windows, one per window, kept while the app runs so that
 * the live view can restore them.
 */
public class LiveMemoryRepository {
    private static LiveMemoryRepository instance = null;
    private final ArrayList<MemoryChannel> channels = new ArrayList<>();

    private LiveMemoryRepository() {
    }

    public static synchronized LiveMemoryRepository getInstance() {
        if (instance == null) {
            instance = new LiveMemoryRepository();
        }
        return instance;
    }

    public synchronized ArrayList<MemoryChannel> getChannels() {
        return new ArrayList<>(channels);
    }

    /** Replaces all remembered channels. */
    public synchronized void setChannels(ArrayList<MemoryChannel> list) {
        channels.clear();
        if (list != null) {
            channels.addAll(list);
        }
    }

    public synchronized int getCount() {
        return channels.size();
    }

    public synchronized void clear() {
        channels.clear();
    }

    /** Adds the channel, taking the place of the one remembered for its window. */
    public synchronized void addChannel(MemoryChannel channel) {
        if (channel == null) {
            return;
        }
        Iterator<MemoryChannel> it = channels.iterator();
        while (it.hasNext()) {
            if (it.next().getWindowIndex() == channel.getWindowIndex()) {
                it.remove();
            }
        }
        channels.add(channel);
    }

    public synchronized void addChannels(ArrayList<MemoryChannel> list) {
        if (list != null) {
            for (MemoryChannel channel : list) {
                addChannel(channel);
            }
        }
    }

    /** Keeps the channel (after its window changed); adds it when it is not remembered yet. */
    public synchronized void save(MemoryChannel channel) {
        if (!channels.contains(channel)) {
            addChannel(channel);
        }
    }

    public synchronized void removeChannel(MemoryChannel channel) {
        channels.remove(channel);
    }

    /** The remembered channel of the same device and channel, or null. */
    public synchronized MemoryChannel findChannel(MemoryChannel channel) {
        for (MemoryChannel item : channels) {
            if (isSameChannel(item, channel)) {
                return item;
            }
        }
        return null;
    }

    /** Same device (local: by id, cloud: by serial) and channel, whatever the window. */
    private static boolean isSameChannel(MemoryChannel a, MemoryChannel b) {
        if (b == null || a.getDeviceType() != b.getDeviceType() || a.getChannelNo() != b.getChannelNo()
                || a.getChannelType() != b.getChannelType()) {
            return false;
        }
        return a.getDeviceType() == 0 ? a.getDeviceId() == b.getDeviceId()
                : a.getSerial() != null && a.getSerial().equals(b.getSerial());
    }

    /** Forgets the channels of a deleted local device. */
    public synchronized void removeDevice(long deviceId) {
        Iterator<MemoryChannel> it = channels.iterator();
        while (it.hasNext()) {
            MemoryChannel channel = it.next();
            if (channel.getDeviceType() == 0 && channel.getDeviceId() == deviceId) {
                it.remove();
            }
        }
    }

    /** Forgets the channels of a deleted cloud account device. */
    public synchronized void removeDevice(String serial) {
        Iterator<MemoryChannel> it = channels.iterator();
        while (it.hasNext()) {
            MemoryChannel channel = it.next();
            if (channel.getDeviceType() == 1 && serial != null && serial.equals(channel.getSerial())) {
                it.remove();
            }
        }
    }

    /** Forgets the channels of all cloud account devices. */
    public synchronized void removeAllDevices() {
        Iterator<MemoryChannel> it = channels.iterator();
        while (it.hasNext()) {
            if (it.next().getDeviceType() == 1) {
                it.remove();
            }
        }
    }
}
