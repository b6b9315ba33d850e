// Stand-in for the device network SDK struct NET_DVR_NETCFG_V30 (network settings); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_NETCFG_V30 extends NET_DVR_CONFIG {
    public NET_DVR_ETHERNET_V30[] struEtherNet = NET_DVR_CONFIG.fill(new NET_DVR_ETHERNET_V30[2], NET_DVR_ETHERNET_V30::new);
    public NET_DVR_IPADDR struGatewayIpAddr = new NET_DVR_IPADDR();
    public NET_DVR_PPPOECFG struPPPoE = new NET_DVR_PPPOECFG();
    public short wHttpPortNo;
}
