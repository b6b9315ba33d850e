// Stand-in for the cloud stream SDK's callback EZStreamCallback.
package com.ezviz.stream;

public interface EZStreamCallback {
    void onDataCallBack(int type, byte[] data, int len);

    void onMessageCallBack(int message, int result);

    void onStatisticsCallBack(int type, String info);
}
