// Stand-in for the device network SDK struct NET_DVR_QUERY_SERVERTYPE_RET (server query by type: output); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_QUERY_SERVERTYPE_RET extends NET_DVR_CONFIG {
    public byte[] szSvrAddr = new byte[64];
    public short wSvrPort;
}
