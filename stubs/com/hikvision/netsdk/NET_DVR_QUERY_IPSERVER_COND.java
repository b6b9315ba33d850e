// Stand-in for the device network SDK struct NET_DVR_QUERY_IPSERVER_COND (IP-server device query: input); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_QUERY_IPSERVER_COND extends NET_DVR_CONFIG {
    public byte[] szResolveSvrAddr = new byte[64];
    public int wResolveSvrPort;
    public byte[] szDevNickName = new byte[64];
    public byte[] szDevSerial = new byte[48];
}
