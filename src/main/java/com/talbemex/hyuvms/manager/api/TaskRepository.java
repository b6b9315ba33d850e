/*
 * Declares the store of cloud account devices: items are found and removed by name, and one
 * enabled switch sits beside getItems and getEnabledItems.
 */
package com.talbemex.hyuvms.manager.api;

import com.talbemex.hyuvms.entity.device.Device;

import java.util.ArrayList;

/**
 * The devices of the cloud account (TaskManager).
 */
public interface TaskRepository {

    void setEnabled(boolean enabled);

    boolean isEnabled();

    boolean addItem(Device item);

    boolean removeItem(String name);

    boolean addItems(ArrayList<Device> items);

    Device findByName(String name);

    boolean clearAll();

    boolean deleteItem(Device item);

    ArrayList<Device> getItems();

    ArrayList<Device> getEnabledItems();
}
