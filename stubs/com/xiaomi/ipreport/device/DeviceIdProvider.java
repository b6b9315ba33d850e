// Stand-in for the IP-report library's device id (com.xiaomi.ipreport): a stable id made from the phone's build identity.
package com.xiaomi.ipreport.device;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceIdProvider {
    public static String getId() {
        return UUID.nameUUIDFromBytes((Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT)
                .getBytes(StandardCharsets.UTF_8)).toString();
    }
}
