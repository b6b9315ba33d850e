/*
 * Receives callbacks from the push SDK and forwards two kinds of event to listeners registered
 * through the static add and remove methods. A new client ID goes to every ClientIdCallback. A
 * transparent message is first acknowledged to the SDK, then its payload is decoded to a String
 * and sent to every StringCallback. Command results are routed by action code to handlers that
 * only log, and the notification, online-state and pid callbacks only log or do nothing.
 */
package hik.pm.service.ezviz.push.getui.service;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import hik.pm.service.ezviz.push.getui.callback.ClientIdCallback;
import hik.pm.service.ezviz.push.getui.callback.StringCallback;
import hik.pm.tool.log.Log2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 个推的私有动作设置绑定、解除绑定、回执等，但是进行Push回调callback过程
 */
public class GeTuiIntentService extends GTIntentService {

    private final static String TAG = "GeTuiIntentService";
    /**
     * Both lists are static and shared by every service instance. Adding skips callbacks already
     * present by equals, and removing an absent callback does nothing. Each loop runs over a
     * snapshot, so listeners added or removed during a call take effect from the next event.
     */
    private static List<StringCallback> messageListeners = new CopyOnWriteArrayList<>();
    private static List<ClientIdCallback> clientIdListeners = new CopyOnWriteArrayList<>();

    //处理bindAlias的结果
    private void handleBindAliasResult(BindAliasCmdMessage message) {
        String sn = message.getSn();
        String code = message.getCode();
        // Integer.valueOf throws NumberFormatException for a null or non-numeric code before
        // anything is logged; the switch has only a default branch, so every numeric code is
        // logged the same way.
        switch (Integer.valueOf(code).intValue()) {
            default:
                Log2.log(TAG, "bindAlias result sn = " + sn + ", code = " + code);
                return;
        }
    }

    //处理回执结果
    private void handleFeedbackResult(FeedbackCmdMessage message) {
        String appid = message.getAppid();
        String taskId = message.getTaskId();
        String actionId = message.getActionId();
        String result = message.getResult();
        long timestamp = message.getTimeStamp();
        String cid = message.getClientId();
        Log2.log(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskId + "\nactionid = " + actionId + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    //处理SetTag
    private void handleSetTagResult(SetTagCmdMessage message) {
        String sn = message.getSn();
        String code = message.getCode();
        // Parsed as for bindAlias: a non-numeric code throws, and every numeric code just logs sn
        // and code.
        switch (Integer.valueOf(code).intValue()) {
            default:
                Log2.log(TAG, "settag result sn = " + sn + ", code = " + code);
                return;
        }
    }

    //处理解除绑定结果
    private void handleUnBindAliasResult(UnBindAliasCmdMessage message) {
        String sn = message.getSn();
        String code = message.getCode();
        // Same parsing again: a non-numeric code throws, and a numeric one only logs sn and code.
        switch (Integer.valueOf(code).intValue()) {
            default:
                Log2.log(TAG, "unbindAlias result sn = " + sn + ", code = " + code);
                return;
        }
    }

    //添加回调状态监听队列
    public static void addClientIdListener(ClientIdCallback cb) {
        if (!clientIdListeners.contains(cb)) {
            clientIdListeners.add(cb);
        }
    }

    //添加消息回调监听队列
    public static void addMessageListener(StringCallback cb) {
        if (!messageListeners.contains(cb)) {
            messageListeners.add(cb);
        }
    }

    //移除回调状态监听
    public static void removeClientIdListener(ClientIdCallback cb) {
        if (clientIdListeners.contains(cb)) {
            clientIdListeners.remove(cb);
        }
    }

    //移除消息回调监听队列
    public static void removeMessageListener(StringCallback cb) {
        if (messageListeners.contains(cb)) {
            messageListeners.remove(cb);
        }
    }


    //在GTNotificationMessage对象接收的callback
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gTNotificationMessage) {
    }

    //在NotificationMessage对象点击的callback
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gTNotificationMessage) {
    }

    //ClientId
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log2.d(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        // An empty or null client ID is logged but not forwarded; otherwise each listener is
        // called in the order it was registered.
        if (!TextUtils.isEmpty(clientid) && clientIdListeners != null) {
            for (ClientIdCallback cb : clientIdListeners) {
                cb.onClientId(clientid);
            }
        }
    }

    //在GTCmdMessage对象的回调
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log2.log(TAG, "onReceiveCommandResult -> " + cmdMessage);
        int action = cmdMessage.getAction();
        // Only actions 10006, 10009, 10010 and 10011 are handled, each cast to the message class
        // its handler expects; any other action is logged above and then ignored.
        if (action == 10006) {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
        } else if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10010) {
            handleBindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) {
            handleUnBindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        }
    }

    //Message
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // The acknowledgement is sent before the payload is checked, so a message with a null
        // payload is still acknowledged; the boolean only says whether the SDK accepted the call
        // and is only logged.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log2.log(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));
        Log2.log(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid);
        if (payload == null) {
            Log2.d(TAG, "receiver payload = null");
            return;
        }
        // Decodes with the platform default charset, and each message listener then receives the
        // same String.
        String data = new String(payload);
        Log2.log(TAG, "receiver payload = " + data);
        for (StringCallback cb : messageListeners) {
            cb.onResult(data);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean isOnline) {
        Log2.log(TAG, "onReceiveOnlineState -> " + (isOnline ? "online" : "offline"));
    }

    //ServicePid
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log2.log(TAG, "onReceiveServicePid -> " + pid);
    }
}
