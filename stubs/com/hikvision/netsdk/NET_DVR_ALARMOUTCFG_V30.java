// Stand-in for the device network SDK struct NET_DVR_ALARMOUTCFG_V30 (alarm output settings (name)); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_ALARMOUTCFG_V30 extends NET_DVR_CONFIG {
    public byte[] sAlarmOutName = new byte[32];
    public int dwAlarmOutDelay;
}
