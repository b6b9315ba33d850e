/*
 * Declares the operations on the local device list, looked up by id (long) or by serial (String),
 * and on a channel's parameters. Each nested listener type has one register method: UpdateListener
 * goes through addUpdateListener, DeviceNameListener through addConfigListener and
 * DeviceChangeListener through addObserver. No method here removes a listener.
 */
package com.talbemex.hyuvms.manager.api;

import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import java.util.ArrayList;

/**
 * The local devices (DeviceManager): the stored list, its checks and the listeners told of
 * changes.
 */
public interface DeviceEvents {

    interface DeviceChangeListener {
        void onDeviceInfoChanged(DeviceSession session);
    }

    interface DeviceNameListener {
        void onDeviceNameChanged(LocalChannel channel);
    }

    interface UpdateListener {
        void onParamSaved(LocalChannel channel);
    }

    DeviceSession getDeviceBySerial(String serialNumber);

    ArrayList<DeviceSession> getDevices();

    ArrayList<DeviceSession> addDevices(ArrayList<DeviceSession> deviceSessions);

    void addUpdateListener(UpdateListener listener);

    void addConfigListener(DeviceNameListener listener);

    void addObserver(DeviceChangeListener listener);

    boolean deleteDevice(long deviceId);

    boolean saveParam(LocalChannel channel);

    boolean addDevice(DeviceSession device);

    boolean isAddable(DeviceSession session, boolean isNew);

    DeviceSession getDevice(long deviceId);

    ArrayList<DeviceSession> getNonHikDevices();

    boolean deleteParam(LocalChannel channel);

    boolean hasConflict(DeviceSession session);

    boolean updateDevice(DeviceSession session, boolean callbackAction);

    ArrayList<DeviceSession> getHikConnectDevices();

    boolean updateParam(LocalChannel channel);

    boolean hasUpgradingDevice();

    boolean notifyParamSaved(LocalChannel channel);

    int getDeviceCount();
}
