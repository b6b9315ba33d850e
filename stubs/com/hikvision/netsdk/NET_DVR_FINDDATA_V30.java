// Stand-in for the device network SDK struct NET_DVR_FINDDATA_V30 (one record search result); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_FINDDATA_V30 extends NET_DVR_CONFIG {
    public String sFileName;
    public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
    public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
    public int dwFileSize;
}
