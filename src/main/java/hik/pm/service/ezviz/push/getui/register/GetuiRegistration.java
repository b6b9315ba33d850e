/*
 * Registers or unregisters an account with a push back end over the Getui SDK. Registration
 * happens in two stages. First, a ClientIdCallback is stored in a static field and added to
 * GeTuiIntentService, and then the SDK is initialized. When a client id arrives, the callback logs
 * in through the GetuiBusiness singleton and turns the reply's result code into PushErrorCodes
 * dispatches. Unregistering reads the current client id from PushManager, logs out with it and
 * detaches the stored callback. Nothing happens unless both account and areaDomainName are
 * non-empty.
 */
package hik.pm.service.ezviz.push.getui.register;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;

import hik.pm.service.ezviz.push.getui.callback.ClientIdCallback;
import hik.pm.service.ezviz.push.getui.callback.GetuiSdk;
import hik.pm.service.ezviz.push.getui.callback.RegisterCallback;
import hik.pm.service.ezviz.push.getui.error.PushErrorCodes;
import hik.pm.service.ezviz.push.getui.model.business.GetuiBusiness;
import hik.pm.service.ezviz.push.getui.model.entity.GetuiParams;
import hik.pm.service.ezviz.push.getui.model.entity.RegisterPushJson;
import hik.pm.service.ezviz.push.getui.service.GeTuiIntentService;
import hik.pm.tool.log.Log2;

public class GetuiRegistration {

    /**
     * Holds only the callback created by the latest registration, and unregistering detaches this
     * one from GeTuiIntentService.
     */
    private static ClientIdCallback callback;
    private static String tag = "RegisterGeTuiAgent";

    public static class RegisterBuilder {
        /**
         * Defaults to false, so calling execute without setRegister unregisters.
         */
        boolean register;

        public RegisterBuilder setRegister(boolean needRegister) {
            this.register = needRegister;
            return this;
        }

        /**
         * Reorders its arguments: accountType becomes source and pushToken becomes iosDeviceToken
         * in registerOrUnregister.
         */
        public void execute(Context context, String productId, int accountType, String account, String areaDomainName, String pushToken) {
            registerOrUnregister(context, account, accountType, areaDomainName, pushToken, productId, register);
        }
    }

    private static void initSdk(Context context) {
        GetuiSdk.init(context);
    }

    private static void startRegister(final String account, final int source, final String areaDomainName, final String iosDeviceToken, final String productId) {
        callback = new ClientIdCallback() {
            @Override
            public void onClientId(String clientId) {
                // Each client id delivery builds a fresh GetuiParams from the values captured when
                // startRegister was called.
                GetuiParams params = new GetuiParams(account, source, clientId, iosDeviceToken, productId, areaDomainName);
                RegisterCallback listener = new RegisterCallback() {
                    @Override
                    public void onSuccess(RegisterPushJson result) {
                        String resultcode = result.getResultCode();
                        Log2.d(tag, "resultCode=====" + resultcode);
                        // A null or empty result code is dropped silently: nothing is dispatched
                        // and no success is logged.
                        if (TextUtils.isEmpty(resultcode)) {
                            return;
                        }

                        // Only "100" and "101" count as errors, and any other non-empty code falls
                        // through to the success branch.
                        if ("100".equals(resultcode)) {
                            Log2.d(tag, "个推注册失败--请求参数不全->" + resultcode);
                            PushErrorCodes.getInstance().dispatch(PushErrorCodes.ERROR_PUSH_REQUEST_PARAM_NULL);
                        } else if ("101".equals(resultcode)) {
                            Log2.d(tag, "个推注册失败--服务器内部处理逻辑错误->" + resultcode);
                            PushErrorCodes.getInstance().dispatch(PushErrorCodes.ERROR_PUSH_SERVER);
                        } else {
                            Log2.d(tag, "个推注册请求接口成功->" + resultcode);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Log2.d(tag, "个推注册失败" + message);
                        // A failure reported without a parsed reply maps to ERROR_PUSH_REGISTER,
                        // distinct from the two result-code errors above.
                        PushErrorCodes.getInstance().dispatch(PushErrorCodes.ERROR_PUSH_REGISTER);
                    }
                };

                GetuiBusiness.getInstance().setListener(listener);
                GetuiBusiness.getInstance().login(params);
            }
        };

        GeTuiIntentService.addClientIdListener(callback);
    }

    private static void registerOrUnregister(Context context, String account, int source, String areaDomainName, String iosDeviceToken, String productId, boolean needRegister) {
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(areaDomainName)) {
            if (needRegister) {
                Log2.d(tag, "初始化接口");
                // The listener is added before initSdk so that it is already attached when the SDK
                // is started.
                startRegister(account, source, areaDomainName, iosDeviceToken, productId);
                initSdk(context);
            } else {
                // Unregistering needs the SDK's current client id. If it is empty, no logout is
                // sent and the stored callback stays attached.
                String clientId = PushManager.getInstance().getClientid(context);
                if (!TextUtils.isEmpty(clientId)) {
                    Log2.d(tag, "开始执行注销接口");
                    GetuiParams params = new GetuiParams(account, source, clientId, iosDeviceToken, productId, areaDomainName);
                    // 执行登出操作
                    GetuiBusiness.getInstance().unLogin(params);
                    // callback is still null if no registration has run in this process, and then
                    // there is nothing to detach.
                    if (callback != null) {
                        GeTuiIntentService.removeClientIdListener(callback);
                    }
                }
            }
        }
    }
}
