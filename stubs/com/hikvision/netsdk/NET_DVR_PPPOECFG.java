// Stand-in for the device network SDK struct NET_DVR_PPPOECFG (PPPoE settings); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_PPPOECFG extends NET_DVR_CONFIG {
    public int dwPPPOE;
    public NET_DVR_IPADDR struPPPoEIP = new NET_DVR_IPADDR();
}
