/*
 * Shows a bundled privacy page in a WebView and routes both the header back button and the
 * hardware back key through the page history before closing the activity.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

public class PrivacyActivity extends BaseActivity {
    private WebView webView;

    private void initHeader() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText("PRIVACY POLICY");
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.privacy_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this same WebView rather than in another app; the page is
                // loaded here and the default result is then returned.
                webView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    private void setupBackButton() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through visited pages first and closes only when no history is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    PrivacyActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initHeader();
        initWebView();
        setupBackButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the page can go back; otherwise the activity handles the key
        // normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loaded in onStart rather than onCreate, so the page loads again every time the activity
        // becomes visible.
        webView.loadUrl("file:///android_asset/privacy.html");
    }
}
