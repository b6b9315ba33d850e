// Stand-in for the cloud account SDK's local client info (com.videogo): the hardware code of this phone.
package com.videogo.util;

import com.videogo.openapi.CloudData;

public class LocalInfo {
    private static final LocalInfo INSTANCE = new LocalInfo();

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    /** MD5 of the client id the stand-in keeps for this installation. */
    public String getHardwareCode() {
        return MD5Util.getMD5String(CloudData.get().clientId());
    }
}
