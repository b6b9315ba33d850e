// Stand-in for the device network SDK struct NET_DVR_PLAYBACK_INFO (playback control output); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_PLAYBACK_INFO extends NET_DVR_CONFIG {
    public int dwSpeed;
}
