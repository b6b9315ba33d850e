/*
 * Keeps one device connection's state: how it is reached (connect type, IP, domain, server name,
 * ports), timeouts, channel lists, sub-device options, a login counter and firmware-update and
 * playback-quality data. toDeviceInfo and fromDeviceInfo map the stored subset of fields to and
 * from DeviceInfo, turning connectType into a code with getCode and back with DdnsType.fromCode.
 * Channels live in two lists guarded together by channelLock: each added LocalChannel goes into
 * channels, and those with video enabled also into selectedChannels, and every list getter returns
 * a shallow clone. isSameDevice compares two sessions by connect type and the address fields that
 * type uses.
 */
package com.talbemex.hyuvms.entity.device;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.database.model.DeviceInfo;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.ui.control.playback.quality.QualityState;
import com.moblie.deviceupdate.entity.DeviceInfoForUpdate;
import com.moblie.deviceupdate.entity.UpdateInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class DeviceSession extends BaseDevice {
    private int alarmLevel;
    private int alarmInputCount;
    /**
     * toDeviceInfo calls getCode on this value, so it must be non-null whenever a DeviceInfo is
     * built.
     */
    private DateFormats.DdnsType connectType;
    private int controlPort;
    private String deviceText;
    private int heartbeatInterval;
    private String ipAddress;
    private int retryTimes;
    private int channelLimit;
    private int channelNo;
    private int channelType;
    /**
     * Guards channels and selectedChannels together, so both lists are always changed inside one
     * critical section.
     */
    private final Object channelLock;
    private final ArrayList<LocalChannel> channels;
    /**
     * Only handed out by getLoginLock; the login counter methods below do not synchronize on it
     * themselves.
     */
    private final Object loginLock;
    /**
     * Guarded by subDevicesLock, separate from channelLock, so sub-device and channel updates do
     * not block each other.
     */
    private final ArrayList<ChannelOption> subDevices;
    private final Object subDevicesLock;
    private int loginCount;
    private int audioMode;
    private String domain;
    private int lastChannel;
    private long lastSyncTime;
    private DateFormats.DeviceStatus sessionMode;
    private int playbackIndex;
    private int port;

    private String serverName;


    /**
     * Filled only at add time from isVideoEnabled; a channel whose flag changes later is not moved
     * into or out of this list.
     */
    private final ArrayList<LocalChannel> selectedChannels;
    private int sessionTimeout;

    private int proxyPort;
    private DeviceInfoForUpdate deviceInfoForUpdate;

    private int protocolType;

    private int videoQuality;

    /**
     * Starts as a fresh UpdateInfo, so getUpdateInfo is non-null unless setUpdateInfo is given
     * null.
     */
    private UpdateInfo updateInfo;

    // 升级任务标识，每次检测到新版本时重新生成
    private String uuid;

    private int retryIndex;

    private int status;
    private int streamCount;
    /**
     * Both quality holders are created once in the constructor and never replaced, so their
     * references can be cached by callers.
     */
    private final PlaybackQualityState qualityState;
    private final QualityState playbackQuality;
    private int lastError;
    private String note;
    private int timeoutSeconds;


    /**
     * Fields not set here keep Java defaults: alarmLevel, alarmInputCount, heartbeatInterval and
     * videoQuality are 0, while uuid and deviceInfoForUpdate are null.
     */
    public DeviceSession() {
        connectType = DateFormats.DdnsType.HIK_CONNECT;
        ipAddress = "";
        port = 8000;
        protocolType = 0;
        channelType = 1;
        retryTimes = 0;
        sessionTimeout = 33;
        channelNo = -1;
        status = 0;
        streamCount = 1;
        domain = "";
        serverName = "";
        controlPort = 7071;
        proxyPort = -1;
        channelLimit = -1;
        audioMode = 0;
        this.channels = new ArrayList<LocalChannel>();
        this.selectedChannels = new ArrayList<LocalChannel>();
        this.channelLock = new Object();
        this.loginCount = 0;
        this.loginLock = new Object();
        this.subDevices = new ArrayList<ChannelOption>();
        this.subDevicesLock = new Object();
        this.playbackIndex = -1;
        this.lastChannel = 0;
        this.retryIndex = 0;
        this.sessionMode = DateFormats.DeviceStatus.NORMAL;
        this.qualityState = new PlaybackQualityState();
        this.playbackQuality = new QualityState();
        this.lastSyncTime = 0L;
        this.lastError = 0;
        this.note = "";
        this.timeoutSeconds = -1;
        this.updateInfo = new UpdateInfo();
        deviceText = "";
    }

    /**
     * No upper bound and no synchronization; callers that share a session need getLoginLock around
     * the counter calls.
     */
    public void incrementLoginCount() {
        ++this.loginCount;
    }

    /**
     * Never takes the count below zero: at 0 it logs an error and leaves the count at 0. Example:
     * count 1 goes to 0, and a further call logs and stays at 0.
     */
    public void decrementLoginCount() {
        if (this.loginCount <= 0) {
            Logger.logError(new Throwable("mLoginCount 计算不正确"));
        } else {
            --this.loginCount;
        }
    }

    public int getLoginCount() {
        return this.loginCount;
    }

    public void resetLoginCount() {
        this.loginCount = 0;
    }

    public Object getLoginLock() {
        return this.loginLock;
    }

    public DateFormats.DeviceStatus getSessionMode() {
        return this.sessionMode;
    }

    public int getChannelNo() {
        return this.channelNo;
    }

    /**
     * Clears both lists in one critical section, so selectedChannels is never left holding
     * channels that channels has dropped.
     */
    public void clearChannels() {
        synchronized (this.channelLock) {
            this.channels.clear();
            this.selectedChannels.clear();
        }
    }

    public ArrayList<LocalChannel> getChannels() {
        synchronized (this.channelLock) {
            // Shallow clone: the LocalChannel objects are shared with this session, only the list
            // is new.
            return (ArrayList<LocalChannel>) this.channels.clone();
        }
    }

    public int getChannelCount() {
        synchronized (this.channelLock) {
            return this.channels.size();
        }
    }

    public ArrayList<LocalChannel> getSelectedChannels() {
        synchronized (this.channelLock) {
            return (ArrayList<LocalChannel>) this.selectedChannels.clone();
        }
    }

    /**
     * Shallow copy taken under the lock: later calls to setSubDevices do not change the returned
     * list.
     */
    public ArrayList<ChannelOption> getSubDevices() {
        synchronized (this.subDevicesLock) {
            return (ArrayList<ChannelOption>) this.subDevices.clone();
        }
    }

    public int getSelectedChannelCount() {
        synchronized (this.channelLock) {
            return this.selectedChannels.size();
        }
    }

    /**
     * Stores only this subset of fields; channelNo, channelLimit, playbackIndex, alarm fields,
     * lastChannel, timeoutSeconds, sessionMode, deviceText, uuid, online state, channels and
     * sub-devices are not carried into the DeviceInfo.
     */
    public DeviceInfo toDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.setIpAddress(this.getIpAddress());
        info.setVideoQuality(this.getVideoQuality());
        info.setProtocolType(this.getProtocolType());
        info.setChannelType(this.getChannelType());
        info.setServerName(this.getServerName());
        info.setDomain(this.getDomain());
        info.setControlPort(this.getControlPort());
        info.setDeviceType(this.getDeviceType());
        info.setHeartbeatInterval(this.getHeartbeatInterval());
        info.setProxyPort(this.getProxyPort());
        info.setDeviceId(this.getDeviceId());
        info.setRetryTimes(this.getRetryTimes());
        info.setSessionTimeout(this.getSessionTimeout());
        info.setAudioMode(this.getAudioMode());
        info.setName(this.getName());
        info.setPassword(this.getPassword());
        info.setPort(this.getPort());
        info.setConnectType(this.connectType.getCode());
        info.setSerial(this.getSerial());
        info.setAddress(this.getAddress());
        info.setStatus(this.getStatus());
        info.setStreamCount(this.getStreamCount());
        info.setLastError(this.lastError);
        info.setNote(this.note);
        return info;
    }

    public int getLastError() {
        return this.lastError;
    }

    public String getNote() {
        return this.note;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public UpdateInfo getUpdateInfo() {
        return this.updateInfo;
    }

    public String getDeviceText() {
        return this.deviceText;
    }

    public DeviceInfoForUpdate getDeviceInfoForUpdate() {
        return this.deviceInfoForUpdate;
    }

    public PlaybackQualityState getQualityState() {
        return this.qualityState;
    }

    public QualityState getPlaybackQuality() {
        return this.playbackQuality;
    }

    public long getLastSyncTime() {
        return this.lastSyncTime;
    }

    public LocalChannel findChannel(int channelNo, int type) {
        synchronized (this.channelLock) {
            // Both channelNo and type must match; the first match in insertion order wins, and
            // null comes back when none matches.
            LocalChannel found = null;
            Iterator iterator = this.channels.iterator();

            while (iterator.hasNext()) {
                LocalChannel channel = (LocalChannel) iterator.next();
                if (channelNo == channel.getChannelNo() && channel.getType() == type) {
                    found = channel;
                    break;
                }
            }

            return found;
        }
    }

    @Override
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setSessionMode(DateFormats.DeviceStatus sessionMode) {
        this.sessionMode = sessionMode;
    }

    public void setConnectType(DateFormats.DdnsType ddnsType) {
        this.connectType = ddnsType;
    }

    /**
     * Mirrors toDeviceInfo field for field, so a round trip restores the same subset. A null dev
     * throws NullPointerException on the first getter.
     */
    public void fromDeviceInfo(DeviceInfo dev) {
        this.setIpAddress(dev.getIpAddress());
        this.setVideoQuality(dev.getVideoQuality());
        this.setProtocolType(dev.getProtocolType());
        this.setChannelType(dev.getChannelType());
        this.setServerName(dev.getServerName());
        this.setDomain(dev.getDomain());
        this.setControlPort(dev.getControlPort());
        this.setDeviceType(dev.getDeviceType());
        this.setHeartbeatInterval(dev.getHeartbeatInterval());
        this.setProxyPort(dev.getProxyPort());
        this.setDeviceId(dev.getDeviceId());
        this.setRetryTimes(dev.getRetryTimes());
        this.setSessionTimeout(dev.getSessionTimeout());
        this.setAudioMode(dev.getAudioMode());
        this.setName(dev.getName());
        this.setPassword(dev.getPassword());
        this.setPort(dev.getPort());
        this.setConnectType(DateFormats.DdnsType.fromCode(dev.getConnectType()));
        this.setSerial(dev.getSerial());
        this.setAddress(dev.getAddress());
        this.setStatus(dev.getStatus());
        this.setStreamCount(dev.getStreamCount());
        this.setLastError(dev.getLastError());
        this.setNote(dev.getNote());
    }

    public void setDeviceInfoForUpdate(DeviceInfoForUpdate deviceInfoForUpdate) {
        this.deviceInfoForUpdate = deviceInfoForUpdate;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void addChannels(ArrayList<LocalChannel> localChannels) {
        // A null or empty list changes nothing. A null element throws inside the loop, after
        // earlier video-enabled elements were already put in selectedChannels and before channels
        // is touched.
        if (localChannels != null && !localChannels.isEmpty()) {
            synchronized (this.channelLock) {
                for (LocalChannel channel : localChannels) {
                    if (channel.isVideoEnabled()) {
                        this.selectedChannels.add(channel);
                    }
                }

                // The whole list is appended with no duplicate check, including channels without
                // video.
                this.channels.addAll(localChannels);
            }
        }
    }

    public boolean addChannel(BaseChannel baseChannel) {
        // Null and non-LocalChannel arguments fail the instanceof test and return false without
        // taking the lock.
        if (!(baseChannel instanceof LocalChannel)) {
            return false;
        } else {
            synchronized (this.channelLock) {
                LocalChannel localChannel = (LocalChannel) baseChannel;
                if (localChannel.isVideoEnabled()) {
                    this.selectedChannels.add(localChannel);
                }

                this.channels.add(localChannel);
                return true;
            }
        }
    }

    public boolean isSameDevice(BaseDevice baseDevice) {
        boolean same = false;
        if (!(baseDevice instanceof DeviceSession)) {
            return false;
        } else {
            DeviceSession deviceSession = (DeviceSession) baseDevice;
            if (deviceSession.getConnectType() != this.connectType) {
                return false;
            } else {
                if (deviceSession.getConnectType() == DateFormats.DdnsType.IP_DOMAIN) {
                    if (this.ipAddress.equals(deviceSession.getIpAddress()) && this.port == deviceSession.getPort()) {
                        same = true;
                    }
                } else if (deviceSession.getConnectType() == DateFormats.DdnsType.DDNS) {
                    if (this.domain.equals(deviceSession.getDomain())) {
                        same = true;
                    }
                } else if (deviceSession.getConnectType() == DateFormats.DdnsType.IPSERVER) {
                    if (!this.serverName.equals(deviceSession.getServerName())) {
                        return false;
                    } else {
                        if (this.domain.equals(deviceSession.getDomain())) {
                            same = true;
                        }
                    }
                } else if (deviceSession.getConnectType() == DateFormats.DdnsType.HIK_CONNECT) {
                    if (this.domain.equals(deviceSession.getDomain())) {
                        same = true;
                    }
                } else {
                    same = false;
                }

                return same;
            }
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    @Override
    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Copies the given elements under the lock, so later edits to the caller's list do not leak
     * in; a null argument throws after the list was cleared.
     */
    public void setSubDevices(ArrayList<ChannelOption> options) {
        synchronized (this.subDevicesLock) {
            this.subDevices.clear();
            this.subDevices.addAll(options);
        }
    }

    @Override
    public String getSerial() {
        return this.serial;
    }

    public void setProtocolType(int port) {
        this.protocolType = port;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }


    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setRetryTimes(int port) {
        this.retryTimes = port;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setSessionTimeout(int port) {
        this.sessionTimeout = port;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setStatus(int port) {
        this.status = port;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStreamCount(int port) {
        this.streamCount = port;
    }

    public void setDeviceText(String deviceText) {
        this.deviceText = deviceText;
    }

    public void setControlPort(int controlPort) {
        this.controlPort = controlPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public void setChannelLimit(int channelLimit) {
        this.channelLimit = channelLimit;
    }

    public void setPlaybackIndex(int playbackIndex) {
        this.playbackIndex = playbackIndex;
    }

    public void setAlarmLevel(int alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public void setAlarmInputCount(int alarmInputCount) {
        this.alarmInputCount = alarmInputCount;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public void setAudioMode(int audioMode) {
        this.audioMode = audioMode;
    }

    public void setLastChannel(int lastChannel) {
        this.lastChannel = lastChannel;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    /**
     * Matches on type alone and ignores channel number; use findChannel when the number matters.
     */
    public LocalChannel findChannelById(int channelType) {
        synchronized (this.channelLock) {
            LocalChannel localChannel = null;
            for (LocalChannel channel : this.channels) {
                if (channel.getType() == channelType) {
                    localChannel = channel;
                    break;
                }
            }
            return localChannel;
        }
    }

    public void setLastError(int port) {
        this.lastError = port;
    }

    public void setTimeoutSeconds(int port) {
        this.timeoutSeconds = port;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public int getPort() {
        return this.port;
    }

    public DateFormats.DdnsType getConnectType() {
        return this.connectType;
    }

    public String getDomain() {
        return this.domain;
    }

    public int getControlPort() {
        return this.controlPort;
    }

    public int getProxyPort() {
        return this.proxyPort;
    }

    public int getHeartbeatInterval() {
        return this.heartbeatInterval;
    }

    public int getChannelLimit() {
        return this.channelLimit;
    }

    public int getPlaybackIndex() {
        return this.playbackIndex;
    }

    public int getAlarmLevel() {
        return this.alarmLevel;
    }

    public int getAlarmInputCount() {
        return this.alarmInputCount;
    }

    public int getVideoQuality() {
        return this.videoQuality;
    }

    public int getAudioMode() {
        return this.audioMode;
    }

    public int getProtocolType() {
        return this.protocolType;
    }

    public int getChannelType() {
        return this.channelType;
    }

    public String getServerName() {
        return this.serverName;
    }

    public int getRetryTimes() {
        return this.retryTimes;
    }

    public int getSessionTimeout() {
        return this.sessionTimeout;
    }

    public int getStatus() {
        return this.status;
    }

    public int getStreamCount() {
        return this.streamCount;
    }

    /**
     * One selectable sub-device entry. The constructor's default assignments are overwritten at
     * once by the arguments, so a new instance holds exactly the values passed in.
     */
    public static class ChannelOption {
        private boolean active;
        private boolean enabled;
        private String label;
        private int index;

        public ChannelOption(int index, boolean active, boolean enabled, String label) {
            this.active = false;
            this.enabled = false;
            this.label = null;
            this.index = -1;
            this.index = index;
            this.active = active;
            this.enabled = enabled;
            this.label = label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public String getLabel() {
            return this.label;
        }

        public int getIndex() {
            return this.index;
        }
    }
}
