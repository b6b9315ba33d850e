// Stand-in for the device network SDK struct NET_DVR_UPNP_PORT_STATE (one UPnP port mapping); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_UPNP_PORT_STATE extends NET_DVR_CONFIG {
    public int dwEnabled;
    public short wInternalPort;
    public short wExternalPort;
    public int dwStatus;
}
