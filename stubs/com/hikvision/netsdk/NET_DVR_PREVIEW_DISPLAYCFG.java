// Stand-in for the device network SDK struct NET_DVR_PREVIEW_DISPLAYCFG (preview display settings (fisheye mount type)); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_PREVIEW_DISPLAYCFG extends NET_DVR_CONFIG {
    public byte byCorrectMode;
    public byte byMountType;
}
