// Stand-in for the device network SDK struct NET_DVR_TIME (date and time); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_TIME extends NET_DVR_CONFIG {
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
}
