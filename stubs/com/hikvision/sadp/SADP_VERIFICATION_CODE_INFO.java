// Stand-in for the LAN discovery SDK struct SADP_VERIFICATION_CODE_INFO (new verification code (device config type 9)); plain data, no native code.
package com.hikvision.sadp;

public class SADP_VERIFICATION_CODE_INFO {
    public byte[] szPassword = new byte[16];
    public byte[] szVerificationCode = new byte[12];
}
