// Stand-in for the device network SDK struct NET_DVR_QUERY_IPSERVER_RET (IP-server device query: output); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_QUERY_IPSERVER_RET extends NET_DVR_CONFIG {
    public byte[] szDevIP = new byte[64];
    public short wCmdPort;
}
