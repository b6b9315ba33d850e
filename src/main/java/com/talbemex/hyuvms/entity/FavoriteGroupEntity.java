/*
 * Pairs a stored group row with an in-memory list of its channels. The id and name live in the
 * row, so setId changes the row itself. getChannels returns the live list, which addChannel,
 * clearChannels and the two remove methods change in place.
 */
package com.talbemex.hyuvms.entity;

import com.talbemex.hyuvms.database.model.FavoriteInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A favourite group: its stored row and its channels.
 */
public class FavoriteGroupEntity {
    private final FavoriteInfo groupInfo;
    private final ArrayList<FavoriteChannelEntity> channels = new ArrayList<>();

    public FavoriteGroupEntity(FavoriteInfo info) {
        this.groupInfo = info;
    }

    public FavoriteGroupEntity(String name, long id) {
        this.groupInfo = new FavoriteInfo();
        this.groupInfo.setName(name);
        this.groupInfo.setId(id);
    }

    public FavoriteInfo getGroupInfo() {
        return groupInfo;
    }

    public long getId() {
        return groupInfo.getId();
    }

    public void setId(long id) {
        groupInfo.setId(id);
    }

    public String getName() {
        return groupInfo.getName();
    }

    /**
     * getGroupId and getGroupName are other names for getId and getName.
     */
    public long getGroupId() {
        return getId();
    }

    public String getGroupName() {
        return getName();
    }

    public ArrayList<FavoriteChannelEntity> getChannels() {
        return channels;
    }

    public void addChannel(FavoriteChannelEntity channel) {
        channels.add(channel);
    }

    public void clearChannels() {
        channels.clear();
    }

    public void removeChannelsByDeviceId(long deviceId) {
        Iterator<FavoriteChannelEntity> it = channels.iterator();
        while (it.hasNext()) {
            // getTimestamp returns the channel row's device id, so every channel of that device is
            // dropped; removing through the iterator keeps the traversal valid.
            if (it.next().getTimestamp() == deviceId) {
                it.remove();
            }
        }
    }

    public void removeChannelsByDeviceName(String deviceName) {
        Iterator<FavoriteChannelEntity> it = channels.iterator();
        while (it.hasNext()) {
            // Because equals is called on deviceName, a null name throws, while a channel with no
            // name is simply never matched.
            if (deviceName.equals(it.next().getName())) {
                it.remove();
            }
        }
    }
}
