package com.talbemex.hyuvms.ui.control.channelmatch;

import com.talbemex.hyuvms.entity.MemoryChannel;
import com.talbemex.hyuvms.entity.PlaybackMemoryChannel;
import com.talbemex.hyuvms.data.playback.PlaybackChannelManager;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The three lookups share one match rule. A channel whose device type is neither 0 nor 1 never
 * matches, so each method returns false for it.
 */
public class ChannelMatcher {
    // Type 0 channels match on device id, channel type and number; type 1 on serial and number
    public static boolean containsPlaybackChannel(ChannelInfo channel) {
        boolean result = false;
        // Searches the playback channel manager's list and stops at the first match.
        for(PlaybackMemoryChannel ipcChannel : PlaybackChannelManager.getInstance().getChannels()) {
            if(channel.getDeviceType() == 0) {
                // The device type is compared again so that a type 0 channel only matches type 0
                // entries with the same id, channel type and number.
                if(channel.getDeviceType() == ipcChannel.getDeviceType() &&
                    channel.getDeviceId() == ipcChannel.getDeviceId() &&
                    channel.getChannelType() == ipcChannel.getChannelType() &&
                    channel.getChannelNo() == ipcChannel.getChannelNo()) {
                    result = true;
                    break;
                }
            } else if(channel.getDeviceType() == 1) {
                if(channel.getDeviceType() == ipcChannel.getDeviceType() &&
                    channel.getDeviceSerial().equals(ipcChannel.getDeviceSerial()) &&
                    channel.getChannelNo() == ipcChannel.getChannelNo()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same rule as above, but over the given list. A null list throws, unlike
     * containsPlaybackTarget.
     */
    public static boolean containsMemoryChannel(ChannelInfo channel, ArrayList<MemoryChannel> playChannelList) {
        boolean result = false;
        for(MemoryChannel ipcChannel : playChannelList) {
            if(channel.getDeviceType() == 0) {
                if(channel.getDeviceType() == ipcChannel.getDeviceType() &&
                    channel.getDeviceId() == ipcChannel.getDeviceId() &&
                    channel.getChannelType() == ipcChannel.getChannelType() &&
                    channel.getChannelNo() == ipcChannel.getChannelNo()) {
                    result = true;
                    break;
                }
            } else if(channel.getDeviceType() == 1) {
                if(channel.getDeviceType() == ipcChannel.getDeviceType() &&
                    channel.getDeviceSerial().equals(ipcChannel.getDeviceSerial()) &&
                    channel.getChannelNo() == ipcChannel.getChannelNo()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean containsPlaybackTarget(ChannelInfo oriChannel, List<ChannelInfo> playChannelList) {
        // A null or empty list counts as no match.
        if(playChannelList == null || playChannelList.isEmpty()) {
            return false;
        } else {
            for(ChannelInfo channel : playChannelList) {
                if(oriChannel.getDeviceType() == 0) {
                    if (oriChannel.getDeviceType() == channel.getDeviceType() &&
                        oriChannel.getDeviceId() == channel.getDeviceId() &&
                        oriChannel.getChannelType() == channel.getChannelType() &&
                        oriChannel.getChannelNo() == channel.getChannelNo()) {
                        return true;
                    }
                } else if(oriChannel.getDeviceType() == 1) {
                    if(oriChannel.getDeviceType() == channel.getDeviceType() &&
                        oriChannel.getDeviceSerial().equals(channel.getDeviceSerial()) &&
                        oriChannel.getChannelNo() == channel.getChannelNo()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
