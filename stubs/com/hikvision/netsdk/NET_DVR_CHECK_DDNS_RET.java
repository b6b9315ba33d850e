// Stand-in for the device network SDK struct NET_DVR_CHECK_DDNS_RET (DDNS device check: output); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_CHECK_DDNS_RET extends NET_DVR_CONFIG {
    public byte byDevStatus;
    public short wRegionID;
}
