// Stand-in for the LAN discovery SDK struct SADP_HCPLATFORM_STATUS_INFO (platform access switch (device config type 8)); plain data, no native code.
package com.hikvision.sadp;

public class SADP_HCPLATFORM_STATUS_INFO {
    public byte[] szPassword = new byte[16];
    public byte byEnableHCPlatform;
}
