package com.talbemex.hyuvms.business.ddns;

import com.talbemex.hyuvms.business.service.DeviceProbe;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import hik.pm.service.ezviz.error.EzvizSdkErrorTable;
import hik.pm.service.ezviz.sdk.SdkManager;

/**
 * The devices of the cloud account: the list read from the cloud into TaskManager, probing a
 * serial, adding and deleting a device. A failed call leaves its error with the error dispatcher
 * and returns false (null).
 */
public class EzvizDeviceBusiness implements DeviceProbe {
    private static final int PAGE_SIZE = 20;
    private static EzvizDeviceBusiness instance = null;
    private volatile QueryState probeState = QueryState.HAVE_NOT;

    private EzvizDeviceBusiness() {
    }

    public static synchronized EzvizDeviceBusiness getInstance() {
        if (instance == null) {
            instance = new EzvizDeviceBusiness();
        }
        return instance;
    }

    /** Deletes the device from the account and from the list. */
    @Override
    public boolean isOnline(String serial) {
        try {
            if (!SdkManager.getInstance().deleteDevice2(serial)) {
                return false;
            }
        } catch (BaseException e) {
            EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
            return false;
        }
        Device device = findBySerial(serial);
        if (device != null) {
            TaskManager.getInstance().removeItem(device.getName());
        }
        return true;
    }

    /** Adds the device with its verification code to the account. */
    @Override
    public boolean checkCredential(String serial, String verifyCode) {
        try {
            return SdkManager.getInstance().addDevice2(serial, verifyCode);
        } catch (BaseException e) {
            EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
            return false;
        }
    }

    /**
     * Reads the account's device list from the cloud into TaskManager (each show and pull-to-refresh
     * of the list). signedIn tells that the account info was just read again after a sign-in.
     */
    @Override
    public synchronized boolean setProbing(boolean signedIn) {
        probeState = QueryState.GETTING;
        ArrayList<Device> devices = new ArrayList<>();
        try {
            for (int page = 0; ; page++) {
                List<EZDeviceInfo> infos = SdkManager.getInstance().getDeviceList2(page, PAGE_SIZE);
                if (infos == null) {
                    break;
                }
                for (EZDeviceInfo info : infos) {
                    devices.add(toDevice(info));
                }
                if (infos.size() < PAGE_SIZE) {
                    break;
                }
            }
        } catch (BaseException e) {
            EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
            probeState = QueryState.ERROR;
            return false;
        }
        TaskManager.getInstance().clearAll();
        TaskManager.getInstance().addItems(devices);
        DdnsBusinessImpl.getInstance().refreshDdnsInfo();
        probeState = QueryState.GET_SUCCESS;
        return true;
    }

    private static Device toDevice(EZDeviceInfo info) {
        Device device = new Device();
        device.setSerial(info.getDeviceSerial());
        device.setName(info.getDeviceName());
        device.setAddress(info.getDeviceName());
        device.setOnline(info.getStatus() == 1);
        device.setCameras(info.getCameraInfoList());
        ArrayList<DeviceChannel> channels = new ArrayList<>();
        if (info.getCameraInfoList() != null) {
            for (EZCameraInfo camera : info.getCameraInfoList()) {
                DeviceChannel channel = new DeviceChannel();
                channel.setSerial(info.getDeviceSerial());
                // The cloud players address a camera by its number as channel type and group id;
                // live view finds it by the device name (address) and the number as its type.
                channel.setAddress(info.getDeviceName());
                channel.setChannelNo(camera.getCameraNo());
                channel.setChannelType(camera.getCameraNo());
                channel.setType(camera.getCameraNo());
                channel.setGroupId(camera.getCameraNo());
                channel.setTitle(camera.getCameraName());
                channels.add(channel);
            }
        }
        device.setChannels(channels);
        return device;
    }

    private static Device findBySerial(String serial) {
        for (Device device : TaskManager.getInstance().getItems()) {
            if (serial != null && serial.equals(device.getSerial())) {
                return device;
            }
        }
        return null;
    }

    @Override
    public QueryState getProbeState() {
        return probeState;
    }

    /** Asks the cloud about a serial before it is added. */
    @Override
    public EZProbeDeviceInfo getDeviceInfo(String serial) {
        try {
            return SdkManager.getInstance().probeDeviceInfo2(serial);
        } catch (BaseException e) {
            EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
            return null;
        }
    }
}
