/*
 * Hosts a device configuration web page in a WebView. onCreate sets up the bridge callbacks and
 * starts LoadDeviceInfoTask, which checks in the background that the current device is monitored;
 * only then is the bridge added as "App" and the bundled page loaded, otherwise an error is shown
 * and the activity finishes. The page then asks for device info, forwards config requests, saves
 * passwords and asks to go back, and results return to it through callJs. Back key handling
 * switches from swallowing the key during the check to page navigation once the page reports it is
 * ready.
 */
package com.talbemex.hyuvms.ui.control.devices.config;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.devicecontrol.WebAppDeviceConfigBusiness;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;

import hik.pm.gaia.error.base.ErrorDispatcher;

public class LocalDeviceConfigActivity extends Activity {
    private JavaScriptinterface jsInterface;
    private RelativeLayout titleBar;
    private boolean closeOnBack = false;
    private WebView webView;
    private LinearLayout waitProgressBar;

    private class LoadDeviceInfoTask extends AsyncTask<Void, Void, Boolean> {
        DeviceSession deviceInfo = null;
        /**
         * Filled in the background only when the device is not monitored, then shown by onResult.
         */
        protected String errorMessage;

        protected Boolean checkDevice(Void... voidArr) {
            this.deviceInfo = LocalDeviceInfoActivity.getCurrentDevice();
            // The channel is added before the monitoring check and removed again in onResult only
            // on success.
            LocalDeviceBusiness.getInstance().addChannel(this.deviceInfo);
            boolean isMonitored = LocalDeviceBusiness.getInstance().isMonitored(this.deviceInfo);
            if (!isMonitored) {
                this.errorMessage = ErrorTranslator.getInstance().getErrorMessage(ErrorDispatcher.getLastError());
            }
            return Boolean.valueOf(isMonitored);
        }

        protected void onResult(Boolean bool) {
            if (bool.booleanValue()) {
                LocalDeviceBusiness.getInstance().removeChannel(this.deviceInfo);
                // The bridge is added before loadUrl so the page's script can reach it from the
                // start.
                LocalDeviceConfigActivity.this.webView.addJavascriptInterface(LocalDeviceConfigActivity.this.jsInterface, "App");
                LocalDeviceConfigActivity.this.webView.loadUrl("file:///android_asset/webs/index.html");
                return;
            }
            LocalDeviceConfigActivity.this.waitProgressBar.setVisibility(View.GONE);
            DialogHelper.showMessage(LocalDeviceConfigActivity.this, this.errorMessage);
            LocalDeviceConfigActivity.this.finish();
        }

        protected void onPreExecute() {
            LocalDeviceConfigActivity.this.waitProgressBar.setVisibility(View.VISIBLE);
            // Swallow the back key while the device is being checked
            LocalDeviceConfigActivity.this.webView.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    boolean handled = false;
                    // Action 0 is ACTION_DOWN and key 4 is KEYCODE_BACK; only the down event is
                    // consumed.
                    if (keyEvent.getAction() == 0 && keyCode == 4) {
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        protected Boolean doInBackground(Void... voidArr) {
            return checkDevice(voidArr);
        }

        protected void onPostExecute(Boolean bool) {
            onResult(bool);
        }
    }

    /**
     * Kept in its own class so these API 16 calls are only reached when the version check in
     * initWebSettings passes.
     */
    @TargetApi(16)
    private static final class WebSettingsApi16 {
        static void setUniversalAccess(WebSettings webSettings) {
            // Scripts in file URL pages, such as the bundled asset page, may not read other file
            // URLs or content from other origins.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
    }

    private void initWebSettings() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 16) {
            WebSettingsApi16.setUniversalAccess(settings);
        }

    }

    /**
     * The argument is inserted as raw script text, so it must already be a valid expression; for
     * example webSetInfo with argument {"a":1} loads javascript:webSetInfo({"a":1}). Posting to
     * the WebView moves the call from the bridge thread onto the UI thread, and a null webView
     * after destroy makes it a no-op.
     */
    private void callJs(final String functionName, final String argument) {
        if (this.webView != null) {
            this.webView.post(new Runnable() {
                public void run() {
                    LocalDeviceConfigActivity.this.webView.loadUrl("javascript:" + functionName + "(" + argument + ")");
                }
            });
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // -1 is RESULT_OK, set before anything can finish the activity.
        setResult(-1);
        setContentView(R.layout.local_device_config);
        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
            // 6 is sensor landscape for tablets, 1 is portrait otherwise.
            setRequestedOrientation(6);
        } else {
            setRequestedOrientation(1);
        }
        this.webView = (WebView) findViewById(R.id.local_device_config_webview);
        this.waitProgressBar = (LinearLayout) findViewById(R.id.device_config_wait_progress_bar);
        this.titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        initWebSettings();
        this.jsInterface = new JavaScriptinterface(new JavaScriptinterface.JsCallback() {
            public void onPageReady() {
                // Once the page is loaded, back is forwarded to the page's own navigation
                LocalDeviceConfigActivity.this.webView.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        boolean handled = true;
                        // A back key down is consumed and sent to the page's webViewGoBack; other
                        // events are not consumed, and a back key up finishes the activity when
                        // the page set closeOnBack. So with closeOnBack true, one back press asks
                        // the page to go back on down and then closes on up.
                        if (keyEvent.getAction() != 0 || keyCode != 4) {
                                if (keyCode == 4 && LocalDeviceConfigActivity.this.closeOnBack) {
                                    LocalDeviceConfigActivity.this.finish();
                                }
                            handled = false;
                        }else{
                            LocalDeviceConfigActivity.this.webView.loadUrl("javascript:webViewGoBack()");
                        }
                        return handled;
                    }
                });
                // onPageReady arrives on the bridge thread, so the view changes are posted to the
                // UI thread.
                LocalDeviceConfigActivity.this.waitProgressBar.post(new Runnable() {
                    public void run() {
                        LocalDeviceConfigActivity.this.waitProgressBar.setVisibility(View.GONE);
                        LocalDeviceConfigActivity.this.titleBar.setVisibility(View.INVISIBLE);
                    }
                });
            }

            public void onSavePassword(String deviceInfoJson) {
                WebAppDeviceConfigBusiness.getInstance().saveDeviceInfo(deviceInfoJson);
            }

            // false finishes at once; true defers closing to the next back key release handled by
            // the listener above.
            public void onGoBack(boolean closeOnBack) {
                LocalDeviceConfigActivity.this.closeOnBack = closeOnBack;
                if(!closeOnBack){
                    LocalDeviceConfigActivity.this.finish();
                }
            }

            public void onGetInfo() {
                LocalDeviceConfigActivity.this.callJs("webSetInfo", WebAppDeviceConfigBusiness.getInstance().getDeviceInfoJson());
            }

            // The request is forwarded synchronously on the bridge thread and its result passed
            // straight to the page's webRequest.
            public void onRequest(String requestJson) {
                LocalDeviceConfigActivity.this.callJs("webRequest", WebAppDeviceConfigBusiness.getInstance().forwardConfigRequest(requestJson));
            }
        });
        new LoadDeviceInfoTask().execute(new Void[0]);
    }

    public void onDestroy() {
        this.closeOnBack = false;
        this.webView.destroy();
        // The reference is cleared later through the WebView's queue, after which callJs does
        // nothing.
        this.webView.post(new Runnable() {
            public void run() {
                LocalDeviceConfigActivity.this.webView = null;
            }
        });
        super.onDestroy();
    }
}
