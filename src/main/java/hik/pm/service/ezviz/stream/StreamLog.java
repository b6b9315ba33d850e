/*
 * Writes an info line through Android's Log only when the SDK's log switch is enabled.
 */
package hik.pm.service.ezviz.stream;

import android.util.Log;

import hik.pm.service.ezviz.sdk.SdkManager;

public class StreamLog {

    public static void info(String tag, String msg) {
        if (SdkManager.sdkLogEnabled) {
            Log.i(tag, msg);
        }
    }
}
