/*
 * Holds one device's identity, connection settings, channel list and a NetworkConfig on top of
 * BaseDevice's fields. The channel list is its own monitor: every read or write synchronizes on
 * it, and reads hand back a count or a shallow clone, so callers iterate a snapshot rather than
 * the live list. fromBasicInfo and toBasicInfo move the identity fields to and from
 * DeviceBasicInfo, and copyFrom merges settings from another Device that carries the same serial.
 */
package com.talbemex.hyuvms.entity.device;

import android.text.TextUtils;

import com.talbemex.hyuvms.database.model.DeviceBasicInfo;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDetectorInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Device extends BaseDevice {
    /**
     * Final so that the monitor every channel method synchronizes on never changes; setChannels
     * swaps contents with clear and addAll instead of assigning a new list.
     */
    private final ArrayList<DeviceChannel> channels = new ArrayList<>();
    /**
     * Handed out by getLock for callers to synchronize on; the channel methods here lock the
     * channel list instead, not this object.
     */
    private final Object lock = new Object();
    /**
     * Stays 0 until updateTimestamp runs, then holds System.currentTimeMillis() from that call.
     */
    private long lastUpdateTime = 0;
    private boolean enabled = false;
    private String displayName = "";

    private int selectedChannel = -1;
    private int mode = 1;
    private int maxChannels;
    private int state = 0;

    private String serialNo = null;
    private String hostName = null;
    private String serverAddress = null;
    private int webPort;
    private int streamPort;

    /**
     * Both stay null until their setters run, and the setters keep the caller's list reference as
     * given.
     */
    private List<EZCameraInfo> cameras = null;
    private List<EZDetectorInfo> detectors = null;

    /**
     * copyFrom dereferences getNetConfig() on both devices, so both configs must be non-null when
     * it runs, including after setNetConfig.
     */
    private NetworkConfig netConfig = new NetworkConfig();

    /**
     * Type 1 is only a starting value; fromBasicInfo overwrites it with the stored type.
     */
    public Device() {
        setDeviceType(1);
    }

    /**
     * The DeviceBasicInfo username lands in the password field, and toBasicInfo writes password
     * back as username, so a round trip keeps the value. online, channels and network settings are
     * not touched. A null argument throws NullPointerException.
     */
    public void fromBasicInfo(DeviceBasicInfo deviceBasicInfo) {
        setDeviceType(deviceBasicInfo.getDeviceType());
        setName(deviceBasicInfo.getName());
        setDeviceId(deviceBasicInfo.getDeviceId());
        setPassword(deviceBasicInfo.getUsername());
        setSerial(deviceBasicInfo.getSerial());
        setAddress(deviceBasicInfo.getAddress());
    }

    /**
     * Merges state from another Device that carries the same serial. Returns without change when
     * other is this same instance (equals comes from Object, so this is an identity check), when
     * other's serial is null or empty, or when the serials differ. A null other throws
     * NullPointerException. deviceId, password, mode, channels, cameras, detectors and
     * lastUpdateTime are never copied.
     */
    public void copyFrom(Device other) {
        // Example: this serial "A1", other serial "A1" runs the copy; other serial "" or "B2"
        // returns at once.
        if (equals(other) || TextUtils.isEmpty(other.getSerial()) || !other.getSerial().equals(getSerial())) {
            return;
        }
        setEnabled(other.isEnabled());
        setName(other.getName());
        setOnline(other.isOnline());
        // Re-sets the same value, since the guard already proved the two serials equal.
        setSerial(other.getSerial());
        setDisplayName(other.getDisplayName());
        setAddress(other.getAddress());
        setHostName(other.getHostName());
        setServerAddress(other.getServerAddress());
        setMaxChannels(other.getMaxChannels());
        setState(other.getState());
        setWebPort(other.getWebPort());
        setStreamPort(other.getStreamPort());
        // Values are copied one by one into this device's own config object rather than sharing
        // other's, so later edits to other's config do not show here. serial, subSerial and
        // deviceName of the config are not copied.
        getNetConfig().setDeviceIp(other.getNetConfig().getDeviceIp());
        getNetConfig().setDomain(other.getNetConfig().getDomain());
        getNetConfig().setUpnpMappingMode(other.getNetConfig().getUpnpMappingMode());
        getNetConfig().setMappingHttpPort(other.getNetConfig().getMappingHttpPort());
        getNetConfig().setMappingCmdPort(other.getNetConfig().getMappingCmdPort());
        getNetConfig().setLocalPort(other.getNetConfig().getLocalPort());
        getNetConfig().setHttpsPort(other.getNetConfig().getHttpsPort());
        getNetConfig().setRtspPort(other.getNetConfig().getRtspPort());
        getNetConfig().setCmdPort(other.getNetConfig().getCmdPort());
        getNetConfig().setStreamType(other.getNetConfig().getStreamType());
        getNetConfig().setRetryInterval(other.getNetConfig().getRetryInterval());
        getNetConfig().setHiddnsMode(other.getNetConfig().getHiddnsMode());
        getNetConfig().setKeepAlive(other.getNetConfig().getKeepAlive());
    }

    public void setNetConfig(NetworkConfig netConfig) {
        this.netConfig = netConfig;
    }

    /**
     * The passed list's elements are copied, so later changes to that list do not affect this
     * device. A null argument throws from addAll after clear has already emptied the list.
     */
    public void setChannels(ArrayList<DeviceChannel> iterable) {
        synchronized (this.channels) {
            this.channels.clear();
            this.channels.addAll(iterable);
        }
    }

    public void setCameras(List<EZCameraInfo> cameras) {
        this.cameras = cameras;
    }

    /**
     * Non-DeviceChannel arguments, null included, fail the instanceof test and return false with
     * no change. No duplicate check is made, so adding the same channel twice stores it twice.
     */
    public boolean addChannel(BaseChannel baseChannel) {
        synchronized (this.channels) {
            if (!(baseChannel instanceof DeviceChannel))
                return false;
            DeviceChannel deviceChannel = (DeviceChannel) baseChannel;
            this.channels.add(deviceChannel);
            return true;
        }
    }

    public void setStreamPort(int streamPort) {
        this.streamPort = streamPort;
    }

    public void setDetectors(List<EZDetectorInfo> detectors) {
        this.detectors = detectors;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMaxChannels(int maxChannels) {
        this.maxChannels = maxChannels;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setWebPort(int webPort) {
        this.webPort = webPort;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * 根据通道类型查找对应的通道
     * @param channelType 要查找的通道类型
     * @return 找到的设备通道
     */
    public DeviceChannel findChannelById(int channelType) {
        synchronized (this.channels) {
            // Matches on getType, not on an id; returns the first match in insertion order, or
            // null when none matches or the list is empty.
            DeviceChannel deviceChannel = null;
            Iterator<DeviceChannel> it = this.channels.iterator();

            while (it.hasNext()) {
                DeviceChannel channel = it.next();
                if (channel.getType() == channelType) {
                    deviceChannel = channel;
                    break;
                }
            }

            return deviceChannel;
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public NetworkConfig getNetConfig() {
        return this.netConfig;
    }

    public int getMaxChannels() {
        return this.maxChannels;
    }

    public int getState() {
        return this.state;
    }

    public String getHostName() {
        return this.hostName;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public int getWebPort() {
        return this.webPort;
    }

    public int getStreamPort() {
        return this.streamPort;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getDisplayName() {
        // Turns a null set through setDisplayName into "", so callers never receive null.
        if(TextUtils.isEmpty(this.displayName)) return "";
        return this.displayName;
    }

    public int getChannelCount() {
        synchronized (this.channels) {
            return this.channels.size();
        }
    }

    public ArrayList<DeviceChannel> getChannels() {
        synchronized (this.channels) {
            // The new list holds the same DeviceChannel objects, so edits to a returned channel
            // reach this device, but adding or removing from the list does not.
            return (ArrayList)this.channels.clone();
        }
    }

    /**
     * Inverse of fromBasicInfo: password is written out as username, and only these six identity
     * fields are carried.
     */
    public DeviceBasicInfo toBasicInfo() {
        DeviceBasicInfo deviceBasicInfo = new DeviceBasicInfo();
        deviceBasicInfo.setDeviceType(getDeviceType());
        deviceBasicInfo.setDeviceId(getDeviceId());
        deviceBasicInfo.setUsername(getPassword());
        deviceBasicInfo.setName(getName());
        deviceBasicInfo.setSerial(getSerial());
        deviceBasicInfo.setAddress(getAddress());
        return deviceBasicInfo;
    }

    public Object getLock() {
        return this.lock;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    /**
     * Wall-clock milliseconds, so the value can move backwards if the system clock is changed.
     */
    public void updateTimestamp() {
        this.lastUpdateTime = System.currentTimeMillis();
    }
}
