// Stand-in for the Flurry analytics agent (com.flurry.android): keeps the session's user and key and logs them; no data leave the phone.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static boolean logEnabled;
    private static String userId;
    private static String apiKey;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void init(Context context, String key) {
        apiKey = key;
        if (logEnabled) {
            Log.i("FlurryAgent", "session of " + context.getPackageName() + " key " + apiKey + " user " + userId);
        }
    }
}
