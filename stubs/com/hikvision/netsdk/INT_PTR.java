// Stand-in for the device network SDK's boxed int out-parameter INT_PTR.
package com.hikvision.netsdk;

public class INT_PTR {
    public int iValue;
}
