// Stand-in for the device network SDK struct NET_DVR_COMPRESSION_INFO_V30 (video compression of one stream); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_INFO_V30 extends NET_DVR_CONFIG {
    public byte byStreamType;
    public byte byResolution;
    public byte byBitrateType;
    public byte byPicQuality;
    public int dwVideoBitrate;
    public int dwVideoFrameRate;
}
