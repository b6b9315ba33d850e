// Stand-in for the device network SDK struct NET_DVR_ETHERNET_V30 (one Ethernet interface); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_ETHERNET_V30 extends NET_DVR_CONFIG {
    public NET_DVR_IPADDR struDVRIP = new NET_DVR_IPADDR();
    public NET_DVR_IPADDR struDVRIPMask = new NET_DVR_IPADDR();
    public short wDVRPort;
}
