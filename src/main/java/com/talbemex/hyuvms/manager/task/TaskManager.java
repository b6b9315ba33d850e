/*
 * Caches the saved devices in memory, loaded once from ConfigManager when the singleton is built,
 * and keeps that list in step with the store: removals and clears hit the store first and change
 * the cache only on success. Removing or clearing devices also clears them from
 * LiveMemoryRepository and from the favorite groups in GroupManager. After construction the list
 * and the enabled flag are read and changed only under one lock object, and getItems and
 * getEnabledItems hand out copies.
 */
package com.talbemex.hyuvms.manager.task;

import android.text.TextUtils;

import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.database.model.DeviceBasicInfo;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.NetworkConfig;
import com.talbemex.hyuvms.manager.api.TaskRepository;
import com.talbemex.hyuvms.manager.group.GroupManager;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;

import java.util.ArrayList;

public class TaskManager implements TaskRepository {
    private static TaskManager
            instance = null;

    /**
     * Devices in load or add order; touched only while holding lock, except in reload, which runs
     * from the constructor.
     */
    private final ArrayList<Device> items = new ArrayList<>();
    private final Object lock = new Object();
    
    private boolean enabled = true;

    private TaskManager() {
        reload();
    }

    public static synchronized TaskRepository getInstance() {
        if (TaskManager.instance == null) {
            TaskManager.instance = new TaskManager();
        }

        return TaskManager.instance;
    }

    /**
     * Called only from removeItem, which holds the lock. The store row is deleted first; if that
     * fails the cache is left alone. Only the first cached device with this name is removed; if
     * none is cached, 5606 is dispatched and false returned although the store delete already
     * succeeded.
     */
    private boolean removeByName(final String name) {
        if (TextUtils.isEmpty(name)) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }

        if (!ConfigManager.getInstance().deleteDevice(name)) {
            return false;
        }

        for (Device item : this.items) {
            if (name.equals(item.getName())) {
                this.items.remove(item);
                return true;
            }
        }

        ErrorTranslator.getInstance().dispatch(5606);
        return false;
    }

    /**
     * Clears the cache only after the store reports all devices deleted.
     */
    private boolean clearItems() {
        if (!ConfigManager.getInstance().deleteAllDevices()) {
            return false;
        }

        this.items.clear();

        return true;
    }

    // PRIVATE METHODS

    private void reload() {
        items.clear();

        final ArrayList<DeviceBasicInfo> devices = ConfigManager.getInstance().getDevices();

        if (devices != null) {
            for (DeviceBasicInfo info : devices) {
                Device device = new Device();
                device.fromBasicInfo(info);
                this.items.add(device);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        synchronized (this.lock) {
            this.enabled = enabled;
        }
    }

    @Override
    public boolean addItem(Device item) {
        synchronized (this.lock) {
            if (item == null) {
                ErrorTranslator.getInstance().dispatch(5606);
                return false;
            }
    
            // The device is cached whatever addDevice returns; that result only sets its online
            // flag. The row id the store gives is the device's id.
            DeviceBasicInfo info = item.toBasicInfo();
            item.setOnline(ConfigManager.getInstance().addDevice(info));
            item.setDeviceId(info.getDeviceId());

            // ArrayList.add returns true, so any non-null item makes this method return true.
            return this.items.add(item);
        }
    }

    @Override
    public boolean removeItem(String name) {
        synchronized (this.lock) {
            boolean result = false;
    
            if (TextUtils.isEmpty(name)) {
                ErrorTranslator.getInstance().dispatch(5606);
            } else {
                // Dependents are cleaned up only after the store and cache removal succeed; the
                // group cleanup's own result does not change the returned value.
                if (this.removeByName(name)) {
                    LiveMemoryRepository.getInstance().removeDevice(name);
    
                    // 清除收藏夹中的设备
                    GroupManager.getInstance().removeGroupByName(name);
    
                    result = true;
                }
            }
    
            return result;
        }
    }

    @Override
    public boolean addItems(ArrayList<Device> items) {
        synchronized (this.lock) {
            if (items == null || items.isEmpty()) {
                ErrorTranslator.getInstance().dispatch(5606);
                return false;
            }
    
            // Items are added one by one and the loop stops at the first null entry, leaving
            // earlier ones added; the nested addItem takes the same lock again, which Java
            // monitors allow.
            for (Device device : items) {
                if (!this.addItem(device)) {
                    return false;
                }
            }
    
            return true;
        }
    }

    @Override
    public Device findByName(final String name) {
        synchronized (this.lock) {
            if (TextUtils.isEmpty(name)) {
                ErrorTranslator.getInstance().dispatch(5606);
                return null;
            }
    
            for (Device item : this.items) {
                if (name.equals(item.getName()) || name.equals(item.getSerial())) { // live view and playback look cloud devices up by serial
                    return item;
                }
            }
    
            // Reached when neither the name nor the serial of any cached device matches; 5606 is
            // dispatched as for an empty name.
            ErrorTranslator.getInstance().dispatch(5606);
    
            return null;
        }
    }

    @Override
    public boolean clearAll() {
        synchronized (this.lock) {
            // Store and cache are cleared first; live memory and group cleanup follow only on
            // success, and true is returned whatever GroupManager reports.
            if (this.clearItems()) {
                LiveMemoryRepository.getInstance().removeAllDevices();
                GroupManager.getInstance().clearAllDevices();
            } else {
                return false;
            }
    
            return true;
        }
    }

    /**
     * Writes the item's basic info through updateDevice and returns that result; the cache is not
     * touched and the lock is not taken.
     */
    @Override
    public boolean deleteItem(final Device item) {
        if (item == null || TextUtils.isEmpty(item.getName())) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }

        return ConfigManager.getInstance().updateDevice(item.toBasicInfo());
    }

    @Override
    public ArrayList<Device> getItems() {
        synchronized (this.lock) {
            // Shallow copy: list changes by the caller stay local, but the Device objects are the
            // cached ones.
            return (ArrayList) this.items.clone();
        }
    }

    @Override
    public ArrayList<Device> getEnabledItems() {
        synchronized (this.lock) {
            ArrayList<Device> enabledItems = new ArrayList<>();
    
            // Works on a snapshot from getItems, reentering the same lock; the enabled flag is not
            // consulted here.
            ArrayList<Device> devices = this.getItems();
            for (Device item : devices) {
                boolean enabled = false;
    
                // With UPnP mapping off only the device's own command port matters, otherwise
                // only the mapped one. A device with port 0 there is left out.
                if (item.getNetConfig().getUpnpMappingMode() == NetworkConfig.MODE_OFF) {
                    if (item.getNetConfig().getCmdPort() > 0) {
                        enabled = true;
                    }
                } else {
                    if (item.getNetConfig().getMappingCmdPort() > 0) {
                        enabled = true;
                    }
                }
    
                if (enabled) {
                    enabledItems.add(item);
                }
            }
    
            return enabledItems;
        }
    }

    @Override
    public boolean isEnabled() {
        synchronized (this.lock) {
            return this.enabled;
        }
    }
}
