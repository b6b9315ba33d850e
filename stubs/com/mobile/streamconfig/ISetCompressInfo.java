// Stand-in for the stream configuration SDK's callback ISetCompressInfo.
package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

public interface ISetCompressInfo {
    int SetCompressInfoImpl(int channel, NET_DVR_COMPRESSIONCFG_V30 cfg);
}
