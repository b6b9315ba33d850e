// Stand-in for the device network SDK struct NET_DVR_SDKLOCAL_CFG (SDK local settings); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_SDKLOCAL_CFG extends NET_DVR_CONFIG {
    public byte byCompatibleType;
    public byte byEnableAbilityParse;
    public byte[] byProtectKey = new byte[128];
}
