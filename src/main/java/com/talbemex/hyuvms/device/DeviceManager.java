/*
 * Keeps the app's device list in memory, mirrors every add, update and delete into ConfigManager's
 * store, and checks each device before it is stored. The list is loaded once when the lazily
 * created singleton is built; after that, the synchronized public methods read and change it while
 * holding lock, and the private helpers expect that lock to be held already. When a device is
 * added, validation runs first, then the name is made unique, then the device and its channels are
 * inserted into the database, and only then is the session appended to the list. Updates and
 * channel writes notify the registered listeners after a successful write, and deletion cleans up
 * groups, cached live data, pictures, upgrade state and cloud messages.
 */
package com.talbemex.hyuvms.device;

import android.content.Intent;
import android.text.TextUtils;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.constant.DateFormats.DdnsType;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.database.model.ChannelInfo;
import com.talbemex.hyuvms.database.model.DeviceInfo;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.manager.api.DeviceEvents;
import com.talbemex.hyuvms.c.channel.ChannelPictureManager;
import com.talbemex.hyuvms.manager.group.GroupManager;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.manager.impl.CloudMessageManagerImpl;
import com.talbemex.hyuvms.manager.upgrade.UpgradeObserverHub;

import java.util.ArrayList;
import java.util.Iterator;

public class DeviceManager implements DeviceEvents {
    /**
     * Created lazily by getInstance, which is synchronized, so only one instance is ever built.
     */
    private static DeviceManager instance;
    /**
     * The in-memory copy of every stored device; reads and changes go through lock, and the
     * private helpers rely on their callers already holding it.
     */
    private final ArrayList<DeviceSession> devices = new ArrayList<>();
    /**
     * Listener lists are guarded by synchronizing on the list object itself, apart from lock, so
     * listeners can be added while device work is running.
     */
    private volatile ArrayList<DeviceNameListener> configListeners = new ArrayList<>();
    private final ArrayList<DeviceChangeListener> observers = new ArrayList<>();
    private volatile ArrayList<UpdateListener> updateListeners = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * Fixed once in the constructor; when true, getDevices leaves out sessions of the HIK_CONNECT
     * type.
     */
    private final boolean hideHikConnect;

    // Appends "(counter)" to the name, shortening it so the result stays within 32 characters
    private String buildUniqueName(String deviceName, int counter) {
        StringBuffer sb ;
        // The offset is the number of digits in counter, so the suffix "(counter)" takes offset +
        // 2 characters; for example, counter 12 gives offset 2 and a suffix length of 4.
        int offset = counter >= 100 ? 3 : (counter >= 10 ? 2 : 1);
        int baseLen = offset + 2;
        int nameLen = baseLen + deviceName.length();
        String newName = null;
        // Example: a 31-character name with counter 2 gives nameLen 34, so i is 2, and 29
        // characters plus "(2)" make exactly 32 characters.
        if (nameLen > 32) {
            int i = nameLen - 32;
            sb = new StringBuffer();
            sb.append(deviceName.substring(0, deviceName.length() - i));
            sb.append("(").append(counter).append(")");
            newName = sb.toString();
        } else {
            sb = new StringBuffer();
            sb.append(deviceName).append("(").append(counter).append(")");
            newName = sb.toString();
        }
        Logger.debug("LocalDeviceManager1: ", "LocalDeviceManager1 : " + newName);
        // The retry passes the untruncated name with the next counter, so every attempt is cut
        // again from the same base and retries don't keep shortening it.
        return hasDeviceNamed(newName) ? buildUniqueName(deviceName, counter + 1) : newName;
    }

    /**
     * Names longer than 32 characters are cut to 32; a name that is not taken comes back
     * unchanged, and a taken one gets a suffix that starts at (2).
     */
    private String makeUniqueName(String deviceName) {
        String newName = deviceName;
        if (deviceName.length() > 32) {
            newName = deviceName.substring(0, 32);
        }
        return hasDeviceNamed(newName) ? buildUniqueName(newName, 2) : newName;
    }

    /**
     * Deletes from the database first and touches the list only if that worked, so a failed delete
     * leaves memory and store in step; it returns false if either step finds nothing to remove.
     */
    private boolean removeFromList(long deviceId) {
        boolean deleteSuccess = ConfigManager.getInstance().deleteDevice(deviceId);
        if (deleteSuccess) {
            Iterator<DeviceSession> it = devices.iterator();
            while (it.hasNext()) {
                DeviceSession session = it.next();
                if (session.getDeviceId() != deviceId) {
                    continue;
                } else {
                    // Removing through the list while an iterator is open is only fine because the
                    // method returns straight away and never advances that iterator again.
                    devices.remove(session);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns false with code 5001 if the database insert returns a negative id; on success, the
     * session and each of its channels get the new id before the session joins the list.
     */
    private boolean attachDevice(DeviceSession deviceSession) {
        ArrayList<ChannelInfo> channelBeans = new ArrayList<>();
        for (LocalChannel channel : deviceSession.getChannels()) {
            channelBeans.add(channel.toConfigBean());
        }
        DeviceInfo deviceBean = deviceSession.toDeviceInfo();
        long deviceId = ConfigManager.getInstance().insertDevice(deviceBean, channelBeans);
        if (deviceId < 0) {
            ErrorTranslator.getInstance().dispatch(5001);
            return false;
        }
        deviceSession.setDeviceId(deviceId);
        for (LocalChannel lc : deviceSession.getChannels()) {
            lc.setChannelId(deviceId);
        }
        devices.add(deviceSession);
        return true;
    }

    private boolean hasDeviceNamed(String deviceName) {
        Iterator<DeviceSession> it = devices.iterator();
        while (it.hasNext()) {
            DeviceSession session = it.next();
            if (session.getName().equals(deviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checks are joined with &&, so the first one that fails dispatches its error and the rest
     * don't run, which means only one error is reported.
     */
    private boolean isValidForAdd(DeviceSession session) {
        if (session == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
        return !isConfigInvalid(session) && findNameConflict(session) == null && !hasConflict(session);
    }

    /**
     * Leaves out the name-clash check, because addDevices gives every session a unique name
     * afterwards.
     */
    private boolean isValidBasic(DeviceSession session) {
        if (session == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
        return !isConfigInvalid(session) && !hasConflict(session);
    }

    private boolean canAddDevice(DeviceSession session) {
        if (!isValidBasic(session)) {
            return false;
        }
        // Compares against the current size, so in a batch add every device that arrives once 256
        // are stored is refused with code 23.
        if (devices.size() >= 256) {
            ErrorTranslator.getInstance().dispatch(23);
            return false;
        }
        return true;
    }

    /**
     * The list is cleared first so that a second load can't create duplicates; if the store
     * returns null, the list stays empty.
     */
    private void loadDevices() {
        devices.clear();
        ArrayList<DeviceInfo> deviceInfos = ConfigManager.getInstance().loadDevices();
        if (deviceInfos == null) {
            return;
        }
        for (DeviceInfo deviceInfo : deviceInfos) {
            DeviceSession session = new DeviceSession();
            session.fromDeviceInfo(deviceInfo);
            ArrayList<ChannelInfo> channelInfos = ConfigManager.getInstance().loadChannels(session.getDeviceId());
            if (channelInfos != null && !channelInfos.isEmpty()) {
                for (ChannelInfo channelInfo : channelInfos) {
                    LocalChannel channel = new LocalChannel();
                    channel.loadFrom(channelInfo);
                    session.addChannel(channel);
                }
            }
            devices.add(session);
        }
    }

    // Reports the first missing required field and returns true when the configuration is incomplete
    private boolean isConfigInvalid(DeviceSession session) {
        if (TextUtils.isEmpty(session.getName())) {
            ErrorTranslator.getInstance().dispatch(5108);
            return true;
        }
        // Connect types that match none of these branches skip the field checks and only need an
        // address.
        if (session.getConnectType() == DdnsType.DDNS || session.getConnectType() == DdnsType.HIK_CONNECT) {
            if (TextUtils.isEmpty(session.getDomain())) {
                ErrorTranslator.getInstance().dispatch(5112);
                return true;
            }
        } else if (session.getConnectType() == DdnsType.IP_DOMAIN) {
            if (TextUtils.isEmpty(session.getIpAddress())) {
                ErrorTranslator.getInstance().dispatch(5109);
                return true;
            } else if (session.getPort() <= 0) {
                ErrorTranslator.getInstance().dispatch(5110);
                return true;
            }
        } else if (session.getConnectType() == DdnsType.IPSERVER) {
            if (TextUtils.isEmpty(session.getDomain())) {
                ErrorTranslator.getInstance().dispatch(5112);
                return true;
            } else if (TextUtils.isEmpty(session.getServerName())) {
                ErrorTranslator.getInstance().dispatch(5111);
                return true;
            }
        }
        if (TextUtils.isEmpty(session.getAddress())) {
            ErrorTranslator.getInstance().dispatch(5113);
            return true;
        }
        return false;
    }

    /**
     * A device with the same id is skipped, so a session being updated does not clash with its own
     * stored entry; the clashing name is returned, or null if there is none.
     */
    private String findNameConflict(DeviceSession session) {
        Iterator<DeviceSession> it = devices.iterator();
        while (it.hasNext()) {
            DeviceSession s = it.next();
            if (s.getDeviceId() != session.getDeviceId() && session.getName().equals(s.getName())) {
                ErrorTranslator.getInstance().dispatch(5100);
                return s.getName();
            }
        }
        return null;
    }

    @Override
    public DeviceSession getDeviceBySerial(String serialNumber) {
        if (TextUtils.isEmpty(serialNumber)) {
            return null;
        }
        synchronized (lock) {
            Iterator<DeviceSession> it = devices.iterator();
            while (it.hasNext()) {
                DeviceSession session = it.next();
                if (serialNumber.equals(session.getSerial())) {
                    return session;
                }
            }
            return null;
        }
    }

    @Override
    public ArrayList<DeviceSession> getDevices() {
        ArrayList<DeviceSession> list;
        synchronized (lock) {
            // Both branches build a new list, so callers can change it without affecting devices,
            // but the sessions inside are the same objects that are stored.
            if (hideHikConnect) {
                list = new ArrayList<>();
                for (DeviceSession session : devices) {
                    if (session.getConnectType() != DdnsType.HIK_CONNECT) {
                        list.add(session);
                    }
                }
            } else {
                list = (ArrayList) devices.clone();
            }
        }
        return list;
    }

    @Override
    public ArrayList<DeviceSession> addDevices(ArrayList<DeviceSession> deviceSessions) {
        synchronized (lock) {
            ArrayList<DeviceSession> result = null;
            // An empty or null batch dispatches 5606 and returns null. Otherwise the result holds
            // only the sessions that were stored, and can be empty.
            if (deviceSessions != null && !deviceSessions.isEmpty()) {
                result = new ArrayList<>();
                Iterator<DeviceSession> it = deviceSessions.iterator();
                while (it.hasNext()) {
                    DeviceSession session = it.next();
                    if (canAddDevice(session)) {
                        // The session is renamed in place, so the caller sees the final stored
                        // name on the objects that come back.
                        session.setName(makeUniqueName(session.getName()));
                        if (attachDevice(session)) {
                            result.add(session);
                        }
                    }
                }
            } else {
                ErrorTranslator.getInstance().dispatch(5606);
            }
            return result;
        }
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        synchronized (updateListeners) {
            if (listener != null) {
                updateListeners.add(listener);
            }
        }
    }

    @Override
    public void addConfigListener(DeviceNameListener listener) {
        synchronized (configListeners) {
            if (listener != null) {
                configListeners.add(listener);
            }
        }
    }

    @Override
    public void addObserver(DeviceChangeListener listener) {
        synchronized (observers) {
            if (listener != null) {
                observers.add(listener);
            }
        }
    }

    @Override
    public boolean deleteDevice(long deviceId) {
        boolean flag = false;
        synchronized (lock) {
            // The session is looked up before it is removed, because getDevice can no longer find
            // it afterwards. Calling it here while lock is held works because Java monitors are
            // reentrant.
            DeviceSession deviceSession = getDevice(deviceId);
            if (removeFromList(deviceId)) {
                GroupManager.getInstance().removeDeviceFromGroups(deviceId);
                LiveMemoryRepository.getInstance().removeDevice(deviceId);
                String deviceSerial = deviceSession.getSerial();
                if (!TextUtils.isEmpty(deviceSerial)) {
                    ChannelPictureManager.getInstance().removeChannel(deviceSerial);
                }
                // The removed device was waiting for an upgrade, so the remaining devices are
                // counted; when none still need one, UpgradeObserverHub is resumed.
                if (deviceSession.getUpdateInfo().getNeedUpdate() == 1) {
                    int upgradingDevices = 0;
                    Iterator<DeviceSession> it = devices.iterator();
                    while (it.hasNext()) {
                        DeviceSession session = it.next();
                        if (session.getUpdateInfo().getNeedUpdate() == 1) {
                            upgradingDevices++;
                        }
                    }
                    if (upgradingDevices == 0) {
                        UpgradeObserverHub.getInstance().resume();
                    }
                    String filePath = deviceSession.getUpdateInfo().getPackageUrl();
                    if (!TextUtils.isEmpty(filePath)) {
                        Intent intent = new Intent();
                        intent.setAction("com.talbemex.hyuvms.business.deviceUpdate.deviceDelte");
                        intent.putExtra("firmware_package_url", filePath);
                        // Limiting the broadcast to the app's own package means only receivers
                        // inside this app get the firmware package URL.
                        intent.setPackage(CustomApplication.getInstance().getPackageName());
                        CustomApplication.getInstance().sendBroadcast(intent);
                    }
                }
                if (deviceSession != null && !TextUtils.isEmpty(deviceSession.getSerial())) {
                    CloudMessageManagerImpl.getInstance().removeMessagesByDevice(deviceSession.getSerial());
                }
                flag = true;
            }
            return flag;
        }
    }

    @Override
    public boolean saveParam(LocalChannel session) {
        if (session == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
        return ConfigManager.getInstance().insertChannel(session.toConfigBean());
    }

    @Override
    public boolean addDevice(DeviceSession addedDevice) {
        if (addedDevice == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
        synchronized (lock) {
            // Called with isNew true, so the add is refused once 256 devices are stored.
            return isAddable(addedDevice, true) ? attachDevice(addedDevice) : false;
        }
    }

    /**
     * Takes no lock itself; within this class it is called while lock is held.
     */
    @Override
    public boolean isAddable(DeviceSession session, boolean isNew) {
        if (!isValidForAdd(session)) {
            return false;
        }
        // With 256 devices stored, a new device is refused but an update of an existing one
        // passes, because that device is already part of the count.
        if (isNew ? devices.size() >= 256 : devices.size() > 256) {
            ErrorTranslator.getInstance().dispatch(5103);
            return false;
        }
        return true;
    }

    @Override
    public DeviceSession getDevice(long deviceId) {
        synchronized (lock) {
            Iterator<DeviceSession> it = devices.iterator();
            DeviceSession session;
            // Scans until the ids match; when the iterator runs out, the result is null.
            do {
                if (!it.hasNext()) {
                    return null;
                }
                session = it.next();
            } while (deviceId != session.getDeviceId());
            return session;
        }
    }

    @Override
    public ArrayList<DeviceSession> getNonHikDevices() {
        synchronized (lock) {
            ArrayList<DeviceSession> list = new ArrayList();
            Iterator<DeviceSession> it = devices.iterator();
            while (it.hasNext()) {
                DeviceSession session = it.next();
                if (session.getConnectType() != DdnsType.HIK_CONNECT) {
                    list.add(session);
                }
            }
            return list;
        }
    }

    /**
     * Writes the channel through updateChannel and returns that result; updateParam and
     * notifyParamSaved both build on this call.
     */
    @Override
    public boolean deleteParam(LocalChannel session) {
        if (session == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
        return ConfigManager.getInstance().updateChannel(session.toConfigBean());
    }

    /**
     * Any other device that isSameDevice reports as equal counts as a conflict and dispatches
     * 5101. Devices with the same id are skipped, as in findNameConflict.
     */
    @Override
    public boolean hasConflict(DeviceSession s1) {
        Iterator<DeviceSession> it = devices.iterator();
        while (it.hasNext()) {
            DeviceSession s2 = it.next();
            if (s2.getDeviceId() != s1.getDeviceId() && s1.isSameDevice(s2)) {
                ErrorTranslator.getInstance().dispatch(5101);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean updateDevice(DeviceSession session, boolean callbackAction) {
        if (session == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }
        synchronized (lock) {
            // Validation runs with isNew false, so the device being updated can keep its own name
            // and address while the store already holds 256 devices.
            if (isAddable(session, false)) {
                if (ConfigManager.getInstance().updateDevice(session.toDeviceInfo())) {
                    // Observers are only told when callbackAction is true and the database write
                    // succeeded. They are called while lock and the observers monitor are both
                    // held.
                    if (callbackAction) {
                        synchronized (observers) {
                            Iterator<DeviceChangeListener> it = observers.iterator();
                            while (it.hasNext()) {
                                DeviceChangeListener listener = it.next();
                                listener.onDeviceInfoChanged(session);
                            }
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public ArrayList<DeviceSession> getHikConnectDevices() {
        synchronized (lock) {
            ArrayList<DeviceSession> list = new ArrayList();
            Iterator<DeviceSession> it = devices.iterator();
            while (it.hasNext()) {
                DeviceSession session = it.next();
                if (session.getConnectType() == DdnsType.HIK_CONNECT) {
                    list.add(session);
                }
            }
            return list;
        }
    }

    @Override
    public boolean updateParam(LocalChannel session) {
        // Config listeners are told only after the channel write succeeds; a failed write returns
        // false and notifies no one.
        if (!deleteParam(session)) {
            return false;
        } else {
            synchronized (configListeners) {
                Iterator<DeviceNameListener> it = configListeners.iterator();
                while (it.hasNext()) {
                    DeviceNameListener listener = it.next();
                    listener.onDeviceNameChanged(session);
                }
            }
            return true;
        }
    }

    @Override
    public boolean hasUpgradingDevice() {
        synchronized (lock) {
            Iterator<DeviceSession> it = devices.iterator();
            while (it.hasNext()) {
                DeviceSession session = it.next();
                // Reports true as soon as any stored device has an audio mode of 1, and false for
                // an empty list.
                if (session.getAudioMode() == 1) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean notifyParamSaved(LocalChannel session) {
        // Works like updateParam but notifies updateListeners through onParamSaved instead of the
        // name listeners.
        if (!deleteParam(session)) {
            return false;
        } else {
            synchronized (updateListeners) {
                Iterator<UpdateListener> it = updateListeners.iterator();
                while (it.hasNext()) {
                    UpdateListener listener = it.next();
                    listener.onParamSaved(session);
                }
            }
            return true;
        }
    }

    @Override
    public int getDeviceCount() {
        synchronized (lock) {
            return devices.size();
        }
    }

    private DeviceManager() {
        // The device list is loaded from the database before the instance is returned, on
        // whichever thread first calls getInstance.
        loadDevices();
        hideHikConnect = CloudAddressManager.getInstance().getBitrate() == 0xF8;
    }

    public static synchronized DeviceEvents getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }
}
