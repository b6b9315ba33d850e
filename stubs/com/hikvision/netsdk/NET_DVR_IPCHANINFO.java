// Stand-in for the device network SDK struct NET_DVR_IPCHANINFO (one IP channel of NET_DVR_IPPARACFG_V40); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_IPCHANINFO extends NET_DVR_CONFIG {
    public byte byEnable;
    public byte byIPID;
    public byte byChannel;
}
