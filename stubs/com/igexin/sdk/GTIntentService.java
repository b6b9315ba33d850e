// Stand-in for the Getui push SDK's callback service (com.igexin.sdk): the SDK starts the app's subclass with an Intent and it calls the matching callback.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    static final String EXTRA_KIND = "com.igexin.sdk.KIND";
    static final String EXTRA_VALUE = "com.igexin.sdk.VALUE";
    static final int SERVICE_PID = 1;
    static final int CLIENT_ID = 2;
    static final int MESSAGE_DATA = 3;
    static final int ONLINE_STATE = 4;
    static final int COMMAND_RESULT = 5;

    public GTIntentService() {
        super("GTIntentService");
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_KIND, 0)) {
            case SERVICE_PID:
                onReceiveServicePid(this, intent.getIntExtra(EXTRA_VALUE, 0));
                break;
            case CLIENT_ID:
                onReceiveClientId(this, intent.getStringExtra(EXTRA_VALUE));
                break;
            case MESSAGE_DATA:
                onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_VALUE));
                break;
            case ONLINE_STATE:
                onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_VALUE, false));
                break;
            case COMMAND_RESULT:
                onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_VALUE));
                break;
            // No kind is mapped to the notification callbacks, so this stub never calls
            // onNotificationMessageArrived or onNotificationMessageClicked, unlike the Getui SDK,
            // which calls them when a notification arrives and when it is tapped.
            default:
                break;
        }
    }
}
