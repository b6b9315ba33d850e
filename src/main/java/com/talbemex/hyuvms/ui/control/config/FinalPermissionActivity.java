/*
 * Shows the end-user license agreement from bundled HTML assets in a WebView, using the Chinese
 * page for a zh/CN locale and the English page otherwise. Both the title-bar back button and the
 * device back key first step back through the WebView history. They close the screen only once
 * there is nothing left to go back to.
 */
package com.talbemex.hyuvms.ui.control.config;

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

public class FinalPermissionActivity extends BaseActivity {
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
		titleView.setText(R.string.kEndUserLicenseAgreement);

		webView = (WebView) findViewById(R.id.help_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are loaded into this same WebView, so the agreement pages stay inside the
				// app.
				webView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		setupBackNavigation();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is not finished while page history
		// remains.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The page is loaded in onStart rather than onCreate, so every return to this screen loads
		// the agreement page again.
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		Locale locale = configuration.locale;
		// The test is endsWith("zh") on the language plus an exact "CN" country match, so a locale
		// such as zh with country TW gets the English page.
		if (locale.getLanguage().endsWith("zh") && locale.getCountry().equals("CN")) {
			webView.loadUrl("file:///android_asset/EULA-Hikvision-Software-clean/cn/EULA-Hikvision-Software-clean-20170424_cn.htm");// 加载url
		} else {
			webView.loadUrl("file:///android_asset/EULA-Hikvision-Software-clean/en/EULA-Hikvision-Software-clean-20170424_en.htm");// 加载url
		}
	}
}
