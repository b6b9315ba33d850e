/*
 * Bridge object whose @JavascriptInterface methods page script can call; LocalDeviceConfigActivity
 * registers it as "App". Each method forwards to the JsCallback when one is set, with onFinish
 * mapped to onPageReady and setPassword to onSavePassword, and the calls arrive on the WebView's
 * bridge thread rather than the UI thread.
 */
package com.talbemex.hyuvms.ui.control.devices.config;

import android.webkit.JavascriptInterface;

public class JavaScriptinterface {
    /**
     * May be null, in which case every bridge call is ignored.
     */
    private JsCallback mCallBack;

    public interface JsCallback {
        void onGetInfo();

        void onGoBack(boolean closeOnBack);

        void onPageReady();

        void onRequest(String requestJson);

        void onSavePassword(String deviceInfoJson);
    }

    public JavaScriptinterface(JsCallback jsCallback) {
        this.mCallBack = jsCallback;
    }

    @JavascriptInterface
    public void goBack(boolean closeOnBack) {
        if (this.mCallBack != null) {
            this.mCallBack.onGoBack(closeOnBack);
        }
    }

    @JavascriptInterface
    public void onFinish() {
        if (this.mCallBack != null) {
            this.mCallBack.onPageReady();
        }
    }

    @JavascriptInterface
    public void getInfo() {
        if (this.mCallBack != null) {
            this.mCallBack.onGetInfo();
        }
    }

    @JavascriptInterface
    public void setPassword(String deviceInfoJson) {
        if (this.mCallBack != null) {
            this.mCallBack.onSavePassword(deviceInfoJson);
        }
    }

    @JavascriptInterface
    public void sendRequest(String requestJson) {
        if (this.mCallBack != null) {
            this.mCallBack.onRequest(requestJson);
        }
    }
}
