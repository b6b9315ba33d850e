// Stand-in for the stream configuration SDK's callback IGetCompressInfo.
package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

public interface IGetCompressInfo {
    int GetCompressInfoImpl(int channel, NET_DVR_COMPRESSIONCFG_V30 cfg);
}
