package hik.pm.service.ezviz.push.getui.callback;

import android.content.Context;

import com.igexin.sdk.PushManager;

import hik.pm.service.ezviz.push.getui.service.GeTuiIntentService;
import hik.pm.service.ezviz.push.getui.service.GeTuiPushService;

/**
 * Starts the Getui push SDK with this module's service and intent service. The client id then
 * reaches GeTuiIntentService, which hands it to the ClientIdCallback listeners.
 */
public class GetuiSdk {
    public static void init(Context context) {
        PushManager.getInstance().initialize(context.getApplicationContext(), GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GeTuiIntentService.class);
    }
}
