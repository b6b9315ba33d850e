// Stand-in for the LAN discovery SDK callback DeviceFindCallBack.
package com.hikvision.sadp;

public interface DeviceFindCallBack {
    void fDeviceFindCallBack(SADP_DEVICE_INFO info);
}
