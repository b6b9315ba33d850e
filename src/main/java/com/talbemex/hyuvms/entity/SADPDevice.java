/*
 * Holds one LAN-discovered device as a mutable bean: a search fills it through the setters, the
 * screens read and edit it, and it travels between screens as a Parcel. Several getter and setter
 * pairs are second names for one field, so a write through any of them is seen through all the
 * others. The parcel constructor and writeToParcel must stay in step, field for field, for a
 * device to come back intact.
 */
package com.talbemex.hyuvms.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device found on the LAN by SADP (SadpDeviceFinder), as listed and edited in the SADP screens.
 */
public class SADPDevice implements Parcelable {
    /**
     * Every string field starts as an empty string, so a record never filled returns "" rather
     * than null; a null passed to a setter is kept as null.
     */
    private String serialNo = "";
    private String ipv4Address = "";
    private String subnetMask = "";
    private String gateway = "";
    /**
     * The device port is an int, while httpPort is a short and the IPv6 prefix length a byte, and
     * each is matched by its own parcel call.
     */
    private int port;
    private short httpPort;
    private String mac = "";
    private boolean activated;
    private String softwareVersion = "";
    private String ipv6Address = "";
    private String ipv6Gateway = "";
    private byte ipv6MaskLen;
    /**
     * dhcpEnabled is an int, not a boolean, and goes through the parcel unchanged.
     */
    private int dhcpEnabled;
    private String description = "";
    private boolean hcPlatform;
    private boolean hcPlatformEnabled;
    private boolean verificationCodeModifiable;
    /**
     * Both flag words are stored and parcelled as whole ints; nothing here reads their bits.
     */
    private int supportFlags;
    private int abilityFlags;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getIpv4Address() {
        return ipv4Address;
    }

    public void setIpv4Address(String ipv4Address) {
        this.ipv4Address = ipv4Address;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public short getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(short httpPort) {
        this.httpPort = httpPort;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getIpv6Address() {
        return ipv6Address;
    }

    public void setIpv6Address(String ipv6Address) {
        this.ipv6Address = ipv6Address;
    }

    public String getIpv6Gateway() {
        return ipv6Gateway;
    }

    public void setIpv6Gateway(String ipv6Gateway) {
        this.ipv6Gateway = ipv6Gateway;
    }

    public byte getIpv6MaskLen() {
        return ipv6MaskLen;
    }

    public void setIpv6MaskLen(byte ipv6MaskLen) {
        this.ipv6MaskLen = ipv6MaskLen;
    }

    public int getDhcpEnabled() {
        return dhcpEnabled;
    }

    public void setDhcpEnabled(int dhcpEnabled) {
        this.dhcpEnabled = dhcpEnabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // The list rows call the description (the model the LAN search reports) the device type.
    public String getDeviceType() {
        return description;
    }

    /**
     * Writes the same description field as setDescription and setDeviceDescription, so the last of
     * the three called wins.
     */
    public void setDeviceType(String deviceType) {
        this.description = deviceType;
    }

    public boolean isHcPlatform() {
        return hcPlatform;
    }

    public void setHcPlatform(boolean hcPlatform) {
        this.hcPlatform = hcPlatform;
    }

    public boolean isHcPlatformEnabled() {
        return hcPlatformEnabled;
    }

    public void setHcPlatformEnabled(boolean hcPlatformEnabled) {
        this.hcPlatformEnabled = hcPlatformEnabled;
    }

    public boolean isVerificationCodeModifiable() {
        return verificationCodeModifiable;
    }

    public void setVerificationCodeModifiable(boolean verificationCodeModifiable) {
        this.verificationCodeModifiable = verificationCodeModifiable;
    }

    public int getSupportFlags() {
        return supportFlags;
    }

    public void setSupportFlags(int supportFlags) {
        this.supportFlags = supportFlags;
    }

    public int getAbilityFlags() {
        return abilityFlags;
    }

    public void setAbilityFlags(int abilityFlags) {
        this.abilityFlags = abilityFlags;
    }

    // The screens name some of the same values otherwise: the IPv4 address, the MAC, the
    // description, the serial, the platform support and switch, and the verification code still
    // to be set (needed before the platform can be switched on).
    public String getIpAddress() {
        return ipv4Address;
    }

    /**
     * Writes ipv4Address, the same field that setIpv4Address writes.
     */
    public void setIpAddress(String ipv4Address) {
        this.ipv4Address = ipv4Address;
    }

    public String getMacAddress() {
        return mac;
    }

    /**
     * Shares the mac field with setMac.
     */
    public void setMacAddress(String mac) {
        this.mac = mac;
    }

    public String getDeviceDescription() {
        return description;
    }

    public void setDeviceDescription(String description) {
        this.description = description;
    }

    public String getSerial() {
        return serialNo;
    }

    public boolean isHikConnectSupported() {
        return hcPlatform;
    }

    public boolean isHikConnectEnabled() {
        return hcPlatformEnabled;
    }

    public void setHikConnectEnabled(boolean hcPlatformEnabled) {
        this.hcPlatformEnabled = hcPlatformEnabled;
    }

    /**
     * needHikConnectSetup, needsVerificationCode and isVerificationCodeModifiable all read one
     * field, and their three setters all write it.
     */
    public boolean needHikConnectSetup() {
        return verificationCodeModifiable;
    }

    public void setNeedHikConnectSetup(boolean verificationCodeModifiable) {
        this.verificationCodeModifiable = verificationCodeModifiable;
    }

    public boolean needsVerificationCode() {
        return verificationCodeModifiable;
    }

    public void setNeedsVerificationCode(boolean verificationCodeModifiable) {
        this.verificationCodeModifiable = verificationCodeModifiable;
    }


    /**
     * Leaves every string empty, every number zero and every flag false until the setters fill
     * them.
     */
    public SADPDevice() {
    }

    /** The device goes to EnableHikConnectActivity as an intent extra ("addp_bundle"). */
    protected SADPDevice(Parcel in) {
        // Reads in exactly the order writeToParcel writes; a read taken out of turn would shift
        // every later field.
        serialNo = in.readString();
        ipv4Address = in.readString();
        subnetMask = in.readString();
        gateway = in.readString();
        port = in.readInt();
        // httpPort was widened to an int on write, so it is read as an int and narrowed back; a
        // short value such as 8000 comes back unchanged.
        httpPort = (short) in.readInt();
        mac = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false, and any nonzero int reads back as
        // true.
        activated = in.readInt() != 0;
        softwareVersion = in.readString();
        ipv6Address = in.readString();
        ipv6Gateway = in.readString();
        // The prefix length is written as a single byte, so this read must stay readByte to match
        // writeByte.
        ipv6MaskLen = in.readByte();
        dhcpEnabled = in.readInt();
        description = in.readString();
        hcPlatform = in.readInt() != 0;
        hcPlatformEnabled = in.readInt() != 0;
        verificationCodeModifiable = in.readInt() != 0;
        supportFlags = in.readInt();
        abilityFlags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null and the matching readString then yields null, so a field set to
        // null comes back as null, not as the empty default.
        out.writeString(serialNo);
        out.writeString(ipv4Address);
        out.writeString(subnetMask);
        out.writeString(gateway);
        out.writeInt(port);
        out.writeInt(httpPort);
        out.writeString(mac);
        out.writeInt(activated ? 1 : 0);
        out.writeString(softwareVersion);
        out.writeString(ipv6Address);
        out.writeString(ipv6Gateway);
        out.writeByte(ipv6MaskLen);
        out.writeInt(dhcpEnabled);
        out.writeString(description);
        out.writeInt(hcPlatform ? 1 : 0);
        out.writeInt(hcPlatformEnabled ? 1 : 0);
        out.writeInt(verificationCodeModifiable ? 1 : 0);
        // A new field has to be added at the same position here and in the parcel constructor, or
        // every read after it misaligns.
        out.writeInt(supportFlags);
        out.writeInt(abilityFlags);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR; Android uses it to rebuild a device from a parcel or
     * to make an array of devices.
     */
    public static final Creator<SADPDevice> CREATOR = new Creator<SADPDevice>() {
        @Override
        public SADPDevice createFromParcel(Parcel in) {
            return new SADPDevice(in);
        }

        @Override
        public SADPDevice[] newArray(int size) {
            return new SADPDevice[size];
        }
    };
}
