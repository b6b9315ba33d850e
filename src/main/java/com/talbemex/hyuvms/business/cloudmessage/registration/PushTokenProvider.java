/*
 * Stores the value from FirebaseInstanceId's c() in SystemConfig when it is non-empty; prepare
 * does nothing.
 */
package com.talbemex.hyuvms.business.cloudmessage.registration;

import android.text.TextUtils;

import com.talbemex.hyuvms.app.config.SystemConfig;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * 获取FCM token并保存到本地配置。
 */
public class PushTokenProvider {
    public static void prepare() {
    }

    /**
     * 获取FCM token，非空时保存到本地，返回本地保存的FcmRegisterId。
     */
    public static String fetchAndStoreToken() {
        String fcmToken = FirebaseInstanceId.getInstance().c();
        // For a null or empty value, the previously stored FcmRegisterId is returned unchanged.
        if (!TextUtils.isEmpty(fcmToken)) {
            SystemConfig.getInstance().setFcmRegisterId(fcmToken);
        }
        return SystemConfig.getInstance().getFcmRegisterId();
    }
}
