/*
 * On a token refresh, reads the current messaging token and logs it. If the token is non-empty,
 * broadcasts it within this app's package. It then registers the token with the push server on a
 * new thread, but only when the user is logged in.
 */
package com.talbemex.hyuvms;

import android.content.Intent;
import android.text.TextUtils;

import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.cloudmessage.registration.PushRegistrar;
import com.talbemex.hyuvms.util.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CustomFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String fireBaseToken = FirebaseInstanceId.getInstance().getToken();
        Logger.info("CustomFirebaseInstanceIdService", "CustomFirebaseInstanceIdService onTokenRefresh fireBaseToken: " + fireBaseToken);
        if (!TextUtils.isEmpty(fireBaseToken)) {
            Intent firebaseIntent = new Intent("com.talbemex.hyuvms.firebase.token");
            // Setting the package limits delivery of the token broadcast to this app's own
            // receivers.
            firebaseIntent.setPackage(getPackageName());
            firebaseIntent.putExtra("firebase_token_key",fireBaseToken);
            sendBroadcast(firebaseIntent);
            // Registration runs off the callback thread, and the callback returns without waiting
            // for the result. The result is only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (SystemConfig.getInstance().isLoggedIn()) {
                        boolean isRegisterPushServer = new PushRegistrar().register(false, fireBaseToken);
                        Logger.info("CustomFirebaseInstanceIdService", "CustomFirebaseInstanceIdService 获取到Token:" + fireBaseToken + ",isRegisterPushServer:" + isRegisterPushServer);
                    }
                }
            }).start();
        }
    }

}
