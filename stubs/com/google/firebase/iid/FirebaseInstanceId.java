// Stand-in for Firebase Instance ID (com.google.firebase.iid): one token per installation, made on first use; the app's FirebaseInstanceIdService is told of a new token.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.AppServices;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        Context context = AppServices.application();
        String token;
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences("firebase_standin", Context.MODE_PRIVATE);
            token = prefs.getString("token", null);
            if (token != null) {
                return token;
            }
            token = UUID.randomUUID().toString().replace("-", "") + ":" + context.getPackageName();
            prefs.edit().putString("token", token).apply();
        }
        AppServices.start(context, FirebaseInstanceIdService.class, new Intent(FirebaseInstanceIdService.ACTION));
        return token;
    }

    /** the same as getToken() */
    public String c() {
        return getToken();
    }
}
