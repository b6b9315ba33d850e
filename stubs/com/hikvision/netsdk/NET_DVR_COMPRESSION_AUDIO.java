// Stand-in for the device network SDK struct NET_DVR_COMPRESSION_AUDIO (talk audio codec); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_AUDIO extends NET_DVR_CONFIG {
    public byte byAudioEncType;
    public byte byAudioSamplingRate;
    public byte byAudioBitRate;
}
