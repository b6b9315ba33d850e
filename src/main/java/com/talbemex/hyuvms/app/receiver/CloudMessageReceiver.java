/*
 * Routes push-related broadcasts by their action. A new Firebase token is saved to SystemConfig.
 * An app cloud message or an Ezviz push message is parsed into an AlarmMessage, and a registration
 * error may show a centered toast. Parsed alarms go to CloudMessageManagerImpl while the session
 * reports the app in the foreground, and become a system notification through NotificationHelper
 * otherwise. The Ezviz branch works only while EzvizAccountBusiness reports itself enabled, and
 * every branch shares one catch.
 */
package com.talbemex.hyuvms.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.app.NotificationHelper;
import com.talbemex.hyuvms.business.cloudmessage.CloudMessageParser;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.manager.impl.CloudMessageManagerImpl;
import com.talbemex.hyuvms.entity.AlarmMessage;
import com.talbemex.hyuvms.ui.component.ToastUtil;

import java.util.Locale;

public class CloudMessageReceiver extends BroadcastReceiver {

    public CloudMessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if("com.talbemex.hyuvms.firebase.token".equals(action)){//Token
                String fireBaseToken = intent.getStringExtra("firebase_token_key");
                Logger.info("", "fireBaseToken:" + fireBaseToken);
                // An empty or null token is ignored, so the stored registration id keeps its last
                // value.
                if(!TextUtils.isEmpty(fireBaseToken)) {
                    SystemConfig.getInstance().setFcmRegisterId(fireBaseToken);
                }
            }else if("com.talbemex.hyuvms.app.receiver.CloudMessageReceiver".equals(action)){
                // buildItem parses the app's own message intent; a null result means nothing is
                // delivered.
                AlarmMessage notificationInfo = CloudMessageParser.getInstance().buildItem(context, intent);
                if (null != notificationInfo) {
                    // In the foreground the alarm is handed to the in-app message manager instead
                    // of posting a notification; the Ezviz branch below makes the same choice.
                    if (CustomApplication.getInstance().getSessionInfo().isForeground()) {
                        CloudMessageManagerImpl.getInstance().addMessage(notificationInfo);
                    } else {
                        NotificationHelper.getInstance().showNotification(notificationInfo);
                    }
                }
            }else if("com.talbemex.hyuvms.cloudmessage.ERROR_INFO".equals(action)) {
                String registerError = intent.getStringExtra("get_registerid_error");
                // The code is uppercased with the default locale before the comparison, so for
                // example "account_missing" also matches; any other error code is ignored without
                // feedback.
                if ("ACCOUNT_MISSING".equals(registerError.toUpperCase(Locale.getDefault()))) {
                    //Gmail账户缺失时，显示提示信息
                    ToastUtil.makeCenteredToast(context, R.string.kNeedGMailAccount, Toast.LENGTH_SHORT).show();
                }
            }else if ("com.ezviz.push.sdk.android.intent.action.MESSAGE".equals(action)) {
                Logger.info("CloudMessageRecevicer", "intent :" + intent.toString());
                // While Ezviz is disabled, the message is dropped before any parsing.
                if (!EzvizAccountBusiness.getInstance().isEnabled()) {
                    return;
                } else {
                    // buildItemFromIntent, not buildItem, is used for the Ezviz intent layout.
                    AlarmMessage notificationInfo = CloudMessageParser.getInstance().buildItemFromIntent(context, intent);
                    if (null != notificationInfo) {
                        if (CustomApplication.getInstance().getSessionInfo().isForeground()) {
                            CloudMessageManagerImpl.getInstance().addMessage(notificationInfo);
                        } else {
                            Logger.info("CloudMessageRecevicer", "Notifier :" + notificationInfo.toString());
                            NotificationHelper.getInstance().showNotification(notificationInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the branches above is printed here and goes no further, so
            // onReceive always returns normally.
            e.printStackTrace();
        }
    }
}
