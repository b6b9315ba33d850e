/*
 * Checks whether a ChannelInfo is already present in the playback channels held by
 * PlaybackChannelManager, in a given MemoryChannel list, or in another ChannelInfo list. Each
 * method uses the channel index to pick the rule, and that index must also equal the candidate's
 * type (or index). Index 0 compares start time, stream type and duration with device id, channel
 * type and channel number. Index 1 compares device name with serial and duration with channel
 * number. Any other index matches nothing, so the result is false.
 */
package com.talbemex.hyuvms.ui.control.channelmatch;

import com.talbemex.hyuvms.entity.MemoryChannel;
import com.talbemex.hyuvms.entity.PlaybackMemoryChannel;
import com.talbemex.hyuvms.data.playback.PlaybackChannelManager;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class ChannelMatcher {
    // Type 0 channels match on device id, channel type and number; type 1 on serial and number
    public static boolean containsPlaybackChannel(ChannelInfo channel) {
        // Worked case: index 0, start time 5, stream type 1 and duration 3 match a stored channel
        // with device type 0, device id 5, channel type 1 and channel number 3, and the loop stops
        // at the first match.
        boolean result = false;
        for(PlaybackMemoryChannel ipcChannel : PlaybackChannelManager.getInstance().getChannels()) {
            if(channel.getChannelIndex() == 0) {
                if(channel.getChannelIndex() == ipcChannel.getDeviceType() &&
                    channel.getStartTime() == ipcChannel.getDeviceId() &&
                    channel.getStreamType() == ipcChannel.getChannelType() &&
                    channel.getDuration() == ipcChannel.getChannelNo()) {
                    result = true;
                    break;
                }
            } else if(channel.getChannelIndex() == 1) {
                if(channel.getChannelIndex() == ipcChannel.getDeviceType() &&
                    channel.getDeviceName().equals(ipcChannel.getDeviceSerial()) &&
                    channel.getDuration() == ipcChannel.getChannelNo()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same rule as containsPlaybackChannel, but it scans the caller's list instead of the
     * manager's.
     */
    public static boolean containsMemoryChannel(ChannelInfo channel, ArrayList<MemoryChannel> playChannelList) {
        boolean result = false;
        for(MemoryChannel ipcChannel : playChannelList) {
            if(channel.getChannelIndex() == 0) {
                if(channel.getChannelIndex() == ipcChannel.getDeviceType() &&
                    channel.getStartTime() == ipcChannel.getDeviceId() &&
                    channel.getStreamType() == ipcChannel.getChannelType() &&
                    channel.getDuration() == ipcChannel.getChannelNo()) {
                    result = true;
                    break;
                }
            } else if(channel.getChannelIndex() == 1) {
                if(channel.getChannelIndex() == ipcChannel.getDeviceType() &&
                    channel.getDeviceName().equals(ipcChannel.getDeviceSerial()) &&
                    channel.getDuration() == ipcChannel.getChannelNo()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean containsPlaybackTarget(ChannelInfo oriChannel, List<ChannelInfo> playChannelList) {
        // A null or empty list returns false before the loop; after that, the first match returns
        // at once instead of breaking out.
        if(playChannelList == null || playChannelList.isEmpty()) {
            return false;
        } else {
            for(ChannelInfo channel : playChannelList) {
                if(oriChannel.getChannelIndex() == 0) {
                    if (oriChannel.getChannelIndex() == channel.getChannelIndex() &&
                        oriChannel.getStartTime() == channel.getStartTime() &&
                        oriChannel.getStreamType() == channel.getStreamType() &&
                        oriChannel.getDuration() == channel.getDuration()) {
                        return true;
                    }
                } else if(oriChannel.getChannelIndex() == 1) {
                    if(oriChannel.getChannelIndex() == channel.getChannelIndex() &&
                        oriChannel.getDeviceName().equals(channel.getDeviceName()) &&
                        oriChannel.getDuration() == channel.getDuration()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
