// Stand-in for the device network SDK struct NET_DVR_CLIENTINFO (preview request); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO extends NET_DVR_CONFIG {
    public int lChannel;
    public int lLinkMode;
    public String sMultiCastIP;
}
