// Stand-in for the device network SDK struct NET_DVR_IPADDR (IPv4 address holder); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_IPADDR extends NET_DVR_CONFIG {
    public byte[] sIpV4 = new byte[16];
}
