/*
 * Named group of channels holding its own copy of the list given to setChannels.
 */
package com.talbemex.hyuvms.ui.control.play.model.bean;

import com.talbemex.hyuvms.ui.control.play.model.base.PlayItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道分组数据模型
 */
public class ChannelGroup extends PlayItemInfo {
    private long groupId = -1;
    private String groupName = "";
    private final ArrayList<ChannelInfo> channels = new ArrayList<>();

    public ChannelGroup(long groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    /**
     * Clears before copying, so passing the list from getChannels leaves the group empty.
     */
    public void setChannels(List<ChannelInfo> channels) {
        clearChannels();
        this.channels.addAll(channels);
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Returns the internal list itself, so changes through it change the group.
     */
    public List<ChannelInfo> getChannels() {
        return channels;
    }

    public void clearChannels() {
        channels.clear();
    }
}
