// Stand-in for the device network SDK struct NET_DVR_UPNP_NAT_STATE (UPnP mapping state); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_UPNP_NAT_STATE extends NET_DVR_CONFIG {
    public NET_DVR_UPNP_PORT_STATE[] strUpnpPort = NET_DVR_CONFIG.fill(new NET_DVR_UPNP_PORT_STATE[12], NET_DVR_UPNP_PORT_STATE::new);
}
