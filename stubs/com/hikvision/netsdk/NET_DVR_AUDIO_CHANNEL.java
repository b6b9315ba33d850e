// Stand-in for the device network SDK struct NET_DVR_AUDIO_CHANNEL (talk audio channel); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_AUDIO_CHANNEL extends NET_DVR_CONFIG {
    public int dwChannelNum;
}
