// Stand-in for the device network SDK struct NET_DVR_QUERY_COUNTRYID_RET (address query by country: output); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_QUERY_COUNTRYID_RET extends NET_DVR_CONFIG {
    public byte[] szResolveSvrAddr = new byte[64];
    public byte[] szAlarmSvrAddr = new byte[64];
}
