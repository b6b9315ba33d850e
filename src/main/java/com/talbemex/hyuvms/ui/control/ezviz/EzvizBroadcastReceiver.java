/*
 * Reacts to the OAuth success broadcast. It enables the account, rebroadcasts the in-app login
 * action that EZVIZListControl listens for, and registers push. It then resets the account on a
 * new thread so onReceive returns without waiting for that call.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.util.Logger;

public class EzvizBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Null or empty actions are ignored, so equals is reached only with a non-empty action
        // string.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("com.videogo.action.OAUTH_SUCCESS_ACTION")) {
                Logger.debug("EzvizBroadcastReceiver", "xyz 接收到登陆成功广播");
                EzvizAccountBusiness.getInstance().setEnabled(true);
                context.sendBroadcast(new Intent("com.talbemex.hyuvms.ezvizLogin"));
                CustomApplication.getInstance().registerPush();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EzvizAccountBusiness.getInstance().reset();
                    }
                }).start();
            }
        }
    }
}
