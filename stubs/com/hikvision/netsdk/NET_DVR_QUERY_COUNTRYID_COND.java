// Stand-in for the device network SDK struct NET_DVR_QUERY_COUNTRYID_COND (address query by country: input); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_QUERY_COUNTRYID_COND extends NET_DVR_CONFIG {
    public short wCountryID;
    public byte[] szSvrAddr = new byte[64];
    public byte[] szClientVersion = new byte[32];
}
