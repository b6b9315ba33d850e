// Stand-in for the device network SDK struct NET_DVR_JPEGPARA (snapshot parameters); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_JPEGPARA extends NET_DVR_CONFIG {
    public short wPicSize;
    public short wPicQuality;
}
