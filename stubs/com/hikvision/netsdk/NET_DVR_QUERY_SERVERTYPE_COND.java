// Stand-in for the device network SDK struct NET_DVR_QUERY_SERVERTYPE_COND (server query by type: input); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_QUERY_SERVERTYPE_COND extends NET_DVR_CONFIG {
    public short wSvrType;
    public byte[] szSvrAddr = new byte[64];
    public byte[] szClientVersion = new byte[32];
}
