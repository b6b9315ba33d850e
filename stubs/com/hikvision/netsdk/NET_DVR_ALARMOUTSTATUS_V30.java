// Stand-in for the device network SDK struct NET_DVR_ALARMOUTSTATUS_V30 (alarm output states); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_ALARMOUTSTATUS_V30 extends NET_DVR_CONFIG {
    public byte[] Output = new byte[96];
}
