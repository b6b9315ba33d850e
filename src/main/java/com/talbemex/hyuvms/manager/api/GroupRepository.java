/*
 * Declares the favourite group store: groups are added, validated, and removed by id or by name, a
 * device is taken out of the groups by its id, and getRecords turns a group into RecordItems.
 */
package com.talbemex.hyuvms.manager.api;

import com.talbemex.hyuvms.entity.FavoriteGroupEntity;
import com.talbemex.hyuvms.entity.channel.RecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite channel groups (GroupManager).
 */
public interface GroupRepository {

    boolean removeGroupById(long id);

    boolean removeGroupByName(String name);

    boolean addGroup(FavoriteGroupEntity group);

    ArrayList<FavoriteGroupEntity> getGroups();

    List<RecordItem> getRecords(FavoriteGroupEntity group);

    boolean removeDeviceFromGroups(long id);

    boolean clearAllDevices();

    boolean validateGroup(FavoriteGroupEntity group);
}
