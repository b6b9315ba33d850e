package com.talbemex.hyuvms.ui.control.devices.config;

import android.webkit.JavascriptInterface;

public class JavaScriptinterface {
    private JsCallback mCallBack;

    public interface JsCallback {
        void onGetInfo();

        void onGoBack(boolean closeOnBack);

        void onPageReady();

        void onRequest(String str);

        void onSavePassword(String str);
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
    public void setPassword(String str) {
        if (this.mCallBack != null) {
            this.mCallBack.onSavePassword(str);
        }
    }

    @JavascriptInterface
    public void sendRequest(String str) {
        if (this.mCallBack != null) {
            this.mCallBack.onRequest(str);
        }
    }
}
