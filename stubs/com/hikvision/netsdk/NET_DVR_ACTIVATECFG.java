// Stand-in for the device network SDK struct NET_DVR_ACTIVATECFG (activation input (new admin password)); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_ACTIVATECFG extends NET_DVR_CONFIG {
    public byte[] sPassword = new byte[16];
}
