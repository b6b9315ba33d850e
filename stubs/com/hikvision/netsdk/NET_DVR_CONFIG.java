// Stand-in for the device network SDK struct NET_DVR_CONFIG (common base of the NET_DVR_* structs passed to the config calls); plain data, no native code.
package com.hikvision.netsdk;

public class NET_DVR_CONFIG {
    static <T> T[] fill(T[] a, java.util.function.Supplier<T> s) {
        for (int i = 0; i < a.length; i++) a[i] = s.get();
        return a;
    }
}
