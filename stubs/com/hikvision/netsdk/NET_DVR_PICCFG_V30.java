// Stand-in for the device network SDK struct NET_DVR_PICCFG_V30 (channel picture settings (name)); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_PICCFG_V30 extends NET_DVR_CONFIG {
    public byte[] sChanName = new byte[32];
}
