// Stand-in for the LAN discovery SDK struct SADP_DEV_LOCK_INFO (lock state answered by a device config change); plain data, no native code.
package com.hikvision.sadp;

public class SADP_DEV_LOCK_INFO {
    public byte byRetryTimes;
    public byte bySurplusLockTime;
}
