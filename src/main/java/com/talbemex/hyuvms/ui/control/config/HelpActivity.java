/*
 * Displays bundled help pages in a WebView with JavaScript enabled, choosing the Chinese page for
 * a zh/CN locale and the English one otherwise. The page is loaded once, in onCreate. The
 * title-bar back button and the device back key walk back through visited pages before closing the
 * activity.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

import java.util.Locale;

/**
 * Suppresses the lint warning raised by enabling JavaScript on the WebView below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HelpActivity extends BaseActivity {

	private WebView webView;

	private void setupBackNavigation() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

		leftButton.setBackgroundResource(R.drawable.back_selector);
		rightButton.setVisibility(View.INVISIBLE);
		titleView.setText(R.string.kHelp);

		webView = (WebView) findViewById(R.id.help_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links open in this WebView instead of leaving the app.
				webView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		Locale locale = configuration.locale;
		// Only language zh with country CN selects help_cn.html; any other locale, such as zh-TW,
		// falls back to help_en.html.
		if (locale.getLanguage().endsWith("zh") && locale.getCountry().equals("CN")) {
			webView.loadUrl("file:///android_asset/help/help_cn.html");
		} else {
			webView.loadUrl("file:///android_asset/help/help_en.html");
		}

		setupBackNavigation();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key while history exists keeps the activity open.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
