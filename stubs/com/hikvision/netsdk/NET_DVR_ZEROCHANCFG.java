// Stand-in for the device network SDK struct NET_DVR_ZEROCHANCFG (zero-channel settings); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_ZEROCHANCFG extends NET_DVR_CONFIG {
    public byte byEnable;
}
