// Stand-in for the device network SDK struct NET_DVR_FILECOND (record search condition); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_FILECOND extends NET_DVR_CONFIG {
    public int lChannel;
    public int dwFileType;
    public int dwIsLocked;
    public int dwUseCardNo;
    public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
    public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
}
