/*
 * Registers or unregisters this phone with a push server using form-encoded requests. Each request
 * returns true only when the reply body is exactly "1". register and unregister first require
 * CloudAddressManager.isRecording(). They then use either the hardware-code path, plain HTTP to
 * the host and port from CloudAddressManager, or the session path, HTTPS to the push address in
 * AppManager's server info. The registered field is shared state: register sends nothing once it
 * is set, and only a successful unregister clears it. The hardware-code register path first runs a
 * GCM logout that also wipes the stored GCM register ID.
 */
package com.talbemex.hyuvms.business.cloudmessage.registration;

import android.net.Uri;
import android.text.TextUtils;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.cloudmessage.CloudMessageHttp;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.net.HttpsClient;
import com.videogo.main.AppManager;

import java.util.Locale;

/**
 * 云推送注册器，向推送服务器注册或注销本机信息。
 */
public class PushRegistrar {
    /** 是否在服务器注册过 */
    private boolean registered = false;

    /** 用GCM registerID向推送服务器注册或注销手机，完成后清空本地的registerID */
    private boolean sendTokenRegistration(boolean isRegister) {
        // Uses the GCM register ID stored in SystemConfig rather than a caller token, with type 4;
        // result stays false on every path except a "1" reply.
        boolean result = false;

        String registerID = SystemConfig.getInstance().getGcmRegisterId();
        Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGEregisterID：" + registerID);
        // An empty or null stored ID dispatches 5400 and returns before any request, so the stored
        // value is left as it was.
        if (TextUtils.isEmpty(registerID)) {
            ErrorTranslator.getInstance().dispatch(5400);
            return result;
        }

        String hardwareCode = SystemConfig.getInstance().getHardwareCode();
        String version = CustomApplication.getInstance().getSessionInfo().getVersionName();

        // Values are appended without URL encoding; e.g. register with hardware code H, ID R,
        // version V and label L gives action=register&username=H&type=4&sim=&token=R&ver=V&app=L.
        StringBuffer buffer = new StringBuffer();
        if (isRegister) {
            buffer.append("action=register");
        } else {
            buffer.append("action=logout");
        }
        buffer.append("&");
        buffer.append("username=");
        buffer.append(hardwareCode);
        buffer.append("&");
        buffer.append("type=" + 4);
        buffer.append("&");
        buffer.append("sim=" + "");
        buffer.append("&");
        // Only the name of the ID parameter depends on the action: token for register, deviceid
        // for logout.
        if (isRegister) {
            buffer.append("token=");
        } else {
            buffer.append("deviceid=");
        }
        buffer.append(registerID);
        buffer.append("&");
        buffer.append("ver=");
        buffer.append(version);
        buffer.append("&");
        buffer.append("app=");
        buffer.append(CustomApplication.getInstance().getSessionInfo().getAppLabel());

        String ddnsAddress = CloudAddressManager.getInstance().getSerial();
        int ddnsPort = CloudAddressManager.getInstance().getChannelCount();
        String url = String.format(Locale.getDefault(), "http://%s:%s/client_api.do",
                ddnsAddress, ddnsPort);
        String[][] headers = {{"Content-type", "application/x-www-form-urlencoded"}};
        String ret = CloudMessageHttp.sendRequest(url, "POST", headers,
                buffer.toString()).getBody();
        Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE" + (isRegister ? "  向推送服务器(GCM)注册手机    " : " 向推送服务器(GCM)注销手机 ") + "(" + ddnsAddress + ") 返回值：" + ret + "  (“1”表示成功)");

        // The stored GCM ID is wiped once the request returns, whether or not the server accepted
        // it, so a later call without a new ID stops at the 5400 check.
        SystemConfig.getInstance().setGcmRegisterId("");
        Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE" + "清空 GCM registerID");

        // A null body dispatches the same codes as a non-"1" reply: 5402 when registering, 5403
        // when logging out.
        if (ret == null) {
            if (isRegister) {
                ErrorTranslator.getInstance().dispatch(5402);
            } else {
                ErrorTranslator.getInstance().dispatch(5403);
            }
            return result;
        }

        if ("1".equals(ret)) {
            result = true;
        } else {
            if (isRegister) {
                ErrorTranslator.getInstance().dispatch(5402);
            } else {
                ErrorTranslator.getInstance().dispatch(5403);
            }
        }

        return result;
    }

    /** 以硬件码为用户名向推送服务器注册或注销token，注册前先注销GCM */
    private boolean sendHardwareCodeRegistration(boolean isRegister, String token) {
        // Builds the same request as the GCM path, but with the caller's token and type 14 instead
        // of 4.
        boolean result = false;

        // Before registering, the GCM logout is sent and its result ignored; when no GCM ID is
        // stored that step dispatches 5400 on its own, and registration still goes on.
        if (isRegister) {
            sendTokenRegistration(false);
        }

        // This check comes after the GCM logout, so an empty token still triggers that logout
        // before 5400 is dispatched.
        if (TextUtils.isEmpty(token)) {
            ErrorTranslator.getInstance().dispatch(5400);
            return result;
        }

        String registerID = token;
        String hardwareCode = SystemConfig.getInstance().getHardwareCode();
        Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE" + "getHardwareCode：" + hardwareCode);
        String version = CustomApplication.getInstance().getSessionInfo().getVersionName();

        StringBuffer buffer = new StringBuffer();
        if (isRegister) {
            buffer.append("action=register");
        } else {
            buffer.append("action=logout");
        }
        buffer.append("&");
        buffer.append("username=");
        buffer.append(hardwareCode);
        buffer.append("&");
        buffer.append("type=" + 14);
        buffer.append("&");
        buffer.append("sim=" + "");
        buffer.append("&");
        if (isRegister) {
            buffer.append("token=");
        } else {
            buffer.append("deviceid=");
        }
        buffer.append(registerID);
        buffer.append("&");
        buffer.append("ver=");
        buffer.append(version);
        buffer.append("&");
        buffer.append("app=");
        buffer.append(CustomApplication.getInstance().getSessionInfo().getAppLabel());

        String ddnsAddress = CloudAddressManager.getInstance().getSerial();
        int ddnsPort = CloudAddressManager.getInstance().getChannelCount();
        String url = String.format(Locale.getDefault(), "http://%s:%s/client_api.do",
                ddnsAddress, ddnsPort);
        String[][] headers = {{"Content-type", "application/x-www-form-urlencoded"}};
        String ret = CloudMessageHttp.sendRequest(url, "POST", headers,
                buffer.toString()).getBody();
        Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE" + (isRegister ? "  向推送服务器注册手机    " : " 向推送服务器注销手机 ") + "(" + ddnsAddress + ") 返回值：" + ret + "  (“1”表示成功)");

        // Result handling matches the GCM path: true only for "1", otherwise 5402 on register or
        // 5403 on logout.
        if (ret == null) {
            if (isRegister) {
                ErrorTranslator.getInstance().dispatch(5402);
            } else {
                ErrorTranslator.getInstance().dispatch(5403);
            }
            return result;
        }

        if ("1".equals(ret)) {
            result = true;
        } else {
            if (isRegister) {
                ErrorTranslator.getInstance().dispatch(5402);
            } else {
                ErrorTranslator.getInstance().dispatch(5403);
            }
        }

        return result;
    }

    /** 携带sessionid，通过HTTPS向推送服务器注册或注销token */
    private boolean sendSessionRegistration(boolean isRegister, String token) {
        // Unlike the other paths, username is the URL-encoded account name, the hardware code goes
        // in sim, a sessionid from the SDK access token is added, and the URL-encoded label goes
        // in appType; the token and session ID are appended as they are.
        boolean result = false;

        if (TextUtils.isEmpty(token)) {
            ErrorTranslator.getInstance().dispatch(5400);
            return result;
        }

        String registerID = token;
        String hardwareCode = SystemConfig.getInstance().getHardwareCode();
        String version = CustomApplication.getInstance().getSessionInfo().getVersionName();

        StringBuilder params = new StringBuilder();
        if (isRegister) {
            params.append("action=register");
        } else {
            params.append("action=logout");
        }
        params.append("&");
        params.append("username=");
        params.append(Uri.encode(SystemConfig.getInstance().getAccountUsername()));
        params.append("&");
        params.append("sim=");
        params.append(hardwareCode);
        params.append("&");
        params.append("sessionid=");
        params.append(hik.pm.service.ezviz.sdk.SdkManager.getInstance().getAccessToken().getAccessToken());
        params.append("&");
        params.append("type=" + 14);
        params.append("&");
        if (isRegister) {
            params.append("token=");
        } else {
            params.append("deviceid=");
        }
        params.append(registerID);
        params.append("&");
        params.append("ver=");
        params.append(version);
        params.append("&");
        params.append("appType=");
        params.append(Uri.encode(CustomApplication.getInstance().getSessionInfo().getAppLabel()));

        String serverAddress = AppManager.getInstance().getServerInfo().getPushAddr();
        int serverPort = AppManager.getInstance().getServerInfo().getPushHttpsPort();
        String url = String.format(Locale.getDefault(), "https://%s:%s/inter.do",
                serverAddress, serverPort);
        String[][] headers = {{"Content-type", "application/x-www-form-urlencoded"}};
        String ret = HttpsClient.postToPushServer(url + "?" + params.toString()).getBody();
        Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE" + (isRegister ? "  向推送服务器注册手机    " : " 向推送服务器注销手机 ") + "(" + serverAddress + ") 返回值：" + ret + "  (“1”表示成功)");

        if (ret == null) {
            if (isRegister) {
                ErrorTranslator.getInstance().dispatch(5402);
            } else {
                ErrorTranslator.getInstance().dispatch(5403);
            }
            return result;
        }

        if ("1".equals(ret)) {
            result = true;
        } else {
            if (isRegister) {
                ErrorTranslator.getInstance().dispatch(5402);
            } else {
                ErrorTranslator.getInstance().dispatch(5403);
            }
        }

        return result;
    }

    /**
     * 向推送服务器注册手机信息
     * @return 是否成功
     */
    public boolean register(boolean isHardwareCode, String token) {
        boolean result;
        // Once registered, this returns true with no request, even for a different token or path.
        if (registered) {
            result = true;

        } else {
            // When isRecording() is false, no request is made, the result is false and registered
            // is left unchanged.
            if (!CloudAddressManager.getInstance().isRecording()) {
                result = false;
            } else {
                // isHardwareCode picks the HTTP hardware-code path, otherwise the HTTPS session
                // path; registered is set only when the chosen path succeeds.
                if (isHardwareCode) {
                    if (sendHardwareCodeRegistration(true, token)) {
                        registered = true;
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (sendSessionRegistration(true, token)) {
                        registered = true;
                        result = true;
                    } else {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 向推送服务器注销手机
     * @return 是否成功
     */
    public boolean unregister(boolean isHardwareCode, String token) {
        boolean result;

        // The registered field is not checked, so a logout is sent even when register never
        // succeeded here; success clears the field so the next register call sends again.
        if (!CloudAddressManager.getInstance().isRecording()) {
            result = false;
        } else {
            if (isHardwareCode) {
                if (sendHardwareCodeRegistration(false, token)) {
                    registered = false;
                    result = true;
                } else {
                    result = false;
                }
            } else {
                if (sendSessionRegistration(false, token)) {
                    registered = false;
                    result = true;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }
}
