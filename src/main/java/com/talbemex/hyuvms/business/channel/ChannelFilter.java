/*
 * Rebuilds the live-memory channel list so it keeps only entries that still have a source. Entries
 * of source type 0 are matched against the device sessions from DeviceManager. Entries of source
 * type 1 are matched against the items from TaskManager, but only while the Ezviz account reports
 * enabled. filterChannels reads all three lists, tests each entry with one of the two private
 * matchers and writes the survivors back, so it should run after the sessions and items it checks
 * are loaded.
 */
package com.talbemex.hyuvms.business.channel;

import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.entity.MemoryChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import java.util.ArrayList;

public class ChannelFilter {
    private static ChannelFilter instance = null;

    private ChannelFilter() {
    }

    public synchronized static ChannelFilter getInstance() {
        if (instance == null) {
            instance = new ChannelFilter();
        }
        return instance;
    }

    /**
     * Only the first session whose device id equals the entry's is examined: if none of its
     * selected channels has both the same type and the same number, false is returned without
     * looking at later sessions. A null or empty list gives false. For example, an entry for
     * device 3, channel 2 is kept only if the first session for device 3 lists a selected channel
     * of the entry's type numbered 2.
     */
    private boolean hasMatchingStream(MemoryChannel camera, ArrayList<DeviceSession> facets) {
        if (facets != null && !facets.isEmpty()) {
            for (DeviceSession facet : facets) {
                if (facet.getDeviceId() != camera.getDeviceId()) continue;
                for (LocalChannel stream : facet.getSelectedChannels()) {
                    if (stream.getType() != camera.getChannelType() || stream.getChannelNo() != camera.getChannelNo()) continue;
                    return true;
                }
                return false;
            }

            return false;
        }
        return false;
    }

    /**
     * Matches on serial first and then on channel number alone, with the channel type not
     * compared. As above, only the first device with that serial is checked, and a channel count
     * of 0 gives false.
     */
    private boolean hasMatchingPlaybackChannel(MemoryChannel camera, ArrayList<Device> facets) {
        if (facets != null && !facets.isEmpty()) {
            for (Device facet : facets) {
                if (!facet.getSerial().equals(camera.getSerial())) continue;
                if (facet.getChannelCount() > 0) {
                    for (DeviceChannel channel : facet.getChannels()) {
                        if (channel.getChannelNo() != camera.getChannelNo()) continue;
                        return true;
                    }
                }
                return false;
            }

            return false;
        }
        return false;
    }

    // Keeps only the remembered channels whose device and channel are still present.
    public void filterChannels() {
        ArrayList<MemoryChannel> cameras = LiveMemoryRepository.getInstance().getChannels();
        ArrayList<DeviceSession> sessions = DeviceManager.getInstance().getDevices();
        ArrayList<Device> playbackDevices = TaskManager.getInstance().getItems();
        if (cameras != null) {
            ArrayList<MemoryChannel> valid = new ArrayList<MemoryChannel>();
            for (MemoryChannel camera : cameras) {
                boolean state = false;
                // Any source type other than 0 or 1 leaves state false, so that entry is dropped.
                switch (camera.getSourceType()) {
                    case 0: {
                        state = this.hasMatchingStream(camera, sessions);
                        break;
                    }
                    case 1: {
                        // With the account disabled, every type 1 entry is dropped whatever the
                        // device list holds.
                        if (!EzvizAccountBusiness.getInstance().isEnabled()) break;
                        state = this.hasMatchingPlaybackChannel(camera, playbackDevices);
                    }
                }

                if (!state) continue;
                valid.add(camera);
            }
            // The repository list is replaced, not edited in place; when getChannels returns null,
            // nothing is written back and the old list stays.
            LiveMemoryRepository.getInstance().setChannels(valid);
        }
    }
}
