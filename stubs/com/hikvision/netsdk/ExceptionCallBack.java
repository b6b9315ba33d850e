// Stand-in for the device network SDK callback ExceptionCallBack.
package com.hikvision.netsdk;

public interface ExceptionCallBack {
    void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
