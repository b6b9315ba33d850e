/*
 * Keeps the favorite groups and their saved channels in memory, mirrored from ConfigManager.
 * Adding or removing through the public methods writes to the store first and changes the cache
 * only when that write succeeds. The list is loaded once when the singleton is built, and the
 * changing methods and getGroups synchronize on it. Removing one device's channels, or all
 * channels, can leave groups empty, and those are then dropped from both cache and store.
 * getRecords turns saved channels into RecordItems by finding the matching live device channel.
 */
package com.talbemex.hyuvms.manager.group;

import android.text.TextUtils;

import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.database.model.FavoriteInfo;
import com.talbemex.hyuvms.database.model.SelectedChannel;
import com.talbemex.hyuvms.entity.FavoriteChannelEntity;
import com.talbemex.hyuvms.entity.FavoriteGroupEntity;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.channel.RecordItem;
import com.talbemex.hyuvms.entity.device.BaseDevice;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.manager.api.GroupRepository;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.manager.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class GroupManager implements GroupRepository {
    /**
     * Cached groups in load or append order; the list object is also the lock the public changing
     * methods hold.
     */
    private final ArrayList<FavoriteGroupEntity>
            groups = new ArrayList<>();

    private static GroupManager instance;

    private GroupManager() {
        loadGroups();
    }

    public synchronized static GroupRepository getInstance() {
        if (GroupManager.instance == null) {
            GroupManager.instance = new GroupManager();
        }

        return GroupManager.instance;
    }

    // PRIVATE

    private RecordItem buildRecord(final BaseDevice device, final BaseChannel channel) {
        // Device id goes into timestamp, device type into record id, channel number into duration
        // and channel type into status, the same four pairs findRecord matches on; the other
        // fields are copied alongside.
        RecordItem record = new RecordItem();

        record.setTimestamp(device.getDeviceId());
        record.setRecordId(device.getDeviceType());
        record.setFileName(device.getName());
        record.setFilePath(device.getAddress());
        record.setDuration(channel.getChannelNo());
        record.setStatus(channel.getType());
        record.setDescription(channel.getTitle());
        record.setFinished(device.isOnline());
        record.setRemark(channel.getNote());

        return record;
    }

    /**
     * Returns a record for the first device channel whose four values equal the entity's saved
     * ones, or null. DeviceManager sessions are searched first, so a match there wins over
     * TaskManager items.
     */
    private RecordItem findRecord(final FavoriteChannelEntity entity) {
        // match record ---> device ---> channel ---> info

        // first find in device manager
        ArrayList<DeviceSession>
                devices = DeviceManager.getInstance().getDevices();
        for (DeviceSession device : devices) {
            ArrayList<LocalChannel> channels = device.getChannels();
            for (LocalChannel channel : channels) {
                if (entity.getTimestamp() == device.getDeviceId()
                        && entity.getRecordId() == device.getDeviceType()
                        && entity.getDuration() == channel.getChannelNo()
                        && entity.getStatus() == channel.getType()) {
                    return this.buildRecord(device, channel);
                }
            }
        }

        // TaskManager items are searched only while the account business is enabled; otherwise
        // such channels resolve to null.
        if(EzvizAccountBusiness.getInstance().isEnabled()){
            // then, find in task manager
            ArrayList<Device>
                    items = TaskManager.getInstance().getItems();
            for (Device device : items) {
                ArrayList<DeviceChannel> channels = device.getChannels();
                for (DeviceChannel channel : channels) {
                    if (entity.getTimestamp() == device.getDeviceId()
                            && entity.getRecordId() == device.getDeviceType()
                            && entity.getDuration() == channel.getChannelNo()
                            && entity.getStatus() == channel.getType()) {
                        return this.buildRecord(device, channel);
                    }
                }
            }
        }


        return null;
    }

    private void replaceGroups(ArrayList<FavoriteGroupEntity> groups) {
        if (this.groups != null) {
            this.groups.clear();
            this.groups.addAll(groups);
        }
    }

    private boolean containsName(final String name) {
        for (FavoriteGroupEntity group : this.groups) {
            if (group.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each stored FavoriteInfo becomes a cached group, then gets its saved channels fetched by
     * that group's id, in the store's order.
     */
    private void loadGroups() {
        this.groups.clear();

        ArrayList<FavoriteInfo>
                info = ConfigManager.getInstance().getGroups();

        if (info != null) {
            for (FavoriteInfo item : info) {
                FavoriteGroupEntity group = new FavoriteGroupEntity(item);

                this.groups.add(group);

                // load channel items
                ArrayList<SelectedChannel>
                        channels = ConfigManager.getInstance().getGroupItems(group.getId());
                for (SelectedChannel record : channels) {
                    group.addChannel(new FavoriteChannelEntity(record));
                }
            }
        }
    }

    /**
     * Only when some group has no channels is the cache replaced by the non-empty groups, in their
     * old order, and each empty group's row deleted from the store. Example: A with 2 channels, B
     * with 0 and C with 1 leave A and C cached and B deleted.
     */
    private void pruneEmptyGroups() {
        ArrayList<FavoriteGroupEntity> normal = new ArrayList<>();
        ArrayList<FavoriteGroupEntity> empty = new ArrayList<>();

        for (FavoriteGroupEntity group : this.groups) {
            if (group.getChannels().size() > 0) {
                normal.add(group);
            } else {
                empty.add(group);
            }
        }

        if (empty.size() > 0) {
            this.replaceGroups(normal);

            for (FavoriteGroupEntity group : empty) {
                ConfigManager.getInstance().deleteGroup(group.getId());
            }
        }
    }

    @Override
    public boolean removeGroupById(final long id) {
        synchronized (this.groups) {
            boolean result = false;
    
            if (id < 0L) {
                ErrorTranslator.getInstance().dispatch(5606);
            } else {
                if (ConfigManager.getInstance().deleteGroup(id)) {
                    for (FavoriteGroupEntity group : this.groups) {
                        // Only the first group with the id is removed, and the loop stops right
                        // after so it does not continue over the changed list.
                        if (group.getId() == id) {
                            this.groups.remove(group);
                            break;
                        }
                    }
    
                    result = true;
                }
            }
    
            return result;
        }
    }

    /**
     * Removes the saved channels of the device with this name from every group, in store then
     * cache, and then drops groups left empty; TaskManager.removeItem calls it after a device is
     * removed.
     */
    @Override
    public boolean removeGroupByName(final String name) {
        synchronized (this.groups) {
            boolean result = false;
    
            if (TextUtils.isEmpty(name)) {
                ErrorTranslator.getInstance().dispatch(5606);
            } else {
                if (ConfigManager.getInstance().deleteGroupItemsByDeviceName(name)) {
                    for (FavoriteGroupEntity group : this.groups) {
                        group.removeChannelsByDeviceName(name);
                    }
    
                    this.pruneEmptyGroups();
    
                    result = true;
                }
            }
    
            return result;
        }
    }

    @Override
    public boolean addGroup(final FavoriteGroupEntity group) {
        // Validation runs inside the lock, so the count limit and name check see the same list the
        // group is appended to.
        synchronized (this.groups) {
            boolean result = false;
    
            // validate group target
            if (!this.validateGroup(group)) {
                return false;
            }
    
            ArrayList<SelectedChannel> items = new ArrayList<>();
            ArrayList<FavoriteChannelEntity> channels = group.getChannels();
    
            for (FavoriteChannelEntity item : channels) {
                items.add(item.getRecord());
            }
    
            // The group and its channel records are inserted together; a negative id means
            // failure, which dispatches 5001 and leaves the group uncached and without an id.
            long groupId = ConfigManager.getInstance().insertGroup(group.getGroupInfo(), items);
            if (groupId < 0L) {
                ErrorTranslator.getInstance().dispatch(5001);
            } else {
                // The id goes on the group and each of its channels before caching, so cached
                // entities carry the stored id.
                group.setId(groupId);
    
                for (FavoriteChannelEntity item : channels) {
                    item.setGroupId(groupId);
                }
                this.groups.add(group);
    
                result = true;
            }
    
            return result;
        }
    }

    @Override
    public ArrayList<FavoriteGroupEntity> getGroups() {
        synchronized (this.groups) {
            // Shallow copy: the caller may reorder or shrink it without touching the cache, but
            // the group entities are shared.
            return (ArrayList) this.groups.clone();
        }
    }

    /**
     * Null for a null group; otherwise one record per channel that findRecord resolves, in channel
     * order, so unresolved channels are skipped and the list may be shorter or empty. Runs without
     * the groups lock.
     */
    @Override
    public List<RecordItem> getRecords(final FavoriteGroupEntity group) {
        if (group == null) {
            return null;
        }

        List<RecordItem> records = new ArrayList<>();

        ArrayList<FavoriteChannelEntity> channels = group.getChannels();
        for (FavoriteChannelEntity channel : channels) {
            RecordItem record = this.findRecord(channel);
            if (record != null) {
                records.add(record);
            }
        }

        return records;
    }

    /**
     * Same steps as removeGroupByName but keyed by device id: store delete, strip channels in each
     * group, prune the empties.
     */
    @Override
    public boolean removeDeviceFromGroups(final long id) {
        synchronized (this.groups) {
            boolean result = false;
    
            if (id < 0L) {
                ErrorTranslator.getInstance().dispatch(5606);
            } else {
                if (ConfigManager.getInstance().deleteGroupItemsByDeviceId(id)) {
                    for (FavoriteGroupEntity group : this.groups) {
                        group.removeChannelsByDeviceId(id);
                    }
    
                    this.pruneEmptyGroups();
    
                    result = true;
                }
            }
    
            return result;
        }
    }

    /**
     * After the store drops all group items, each cached group's channels are cleared and prune
     * deletes the groups left empty; TaskManager.clearAll calls this.
     */
    @Override
    public boolean clearAllDevices() {
        synchronized (this.groups) {
            boolean result = false;
    
            if (ConfigManager.getInstance().deleteAllGroupItems()) {
                for (FavoriteGroupEntity group : this.groups) {
                    group.clearChannels();
                }
    
                this.pruneEmptyGroups();
    
                result = true;
            }
    
            return result;
        }
    }

    /**
     * The first failing check dispatches its code and returns false: null group 5606, empty name
     * 5116, 32 or more cached groups 5106, name in use 5107. Example: with 31 groups a unique name
     * passes; with 32 any group fails at the count before names are compared.
     */
    @Override
    public boolean validateGroup(final FavoriteGroupEntity group) {
        if (group == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
        if (TextUtils.isEmpty(group.getName())) {
            ErrorTranslator.getInstance().dispatch(5116);
            return false;
        }
        if (this.groups.size() >= 32) {
            ErrorTranslator.getInstance().dispatch(5106);
            return false;
        }
        if (this.containsName(group.getName())) {
            ErrorTranslator.getInstance().dispatch(5107);
            return false;
        }

        return true;
    }
}
