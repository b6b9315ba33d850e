// Stand-in for the device network SDK struct NET_DVR_IPPARACFG_V40 (analog/IP channel enable table (64 per group)); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_IPPARACFG_V40 extends NET_DVR_CONFIG {
    public int dwGroupNum;
    public byte[] byAnalogChanEnable = new byte[64];
    public NET_DVR_IPCHANINFO[] struIPChanInfo = NET_DVR_CONFIG.fill(new NET_DVR_IPCHANINFO[64], NET_DVR_IPCHANINFO::new);
}
