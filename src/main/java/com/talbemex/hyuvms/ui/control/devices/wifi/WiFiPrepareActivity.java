/*
 * Shows a preparation screen between entering the WiFi details and configuring the device. Back
 * finishes this screen, and Next opens WiFiConfigActivity, which takes the saved serial, SSID and
 * password from WiFiSetupInfo. Nothing is read or stored here.
 */
package com.talbemex.hyuvms.ui.control.devices.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

/**
 * WIFI准备界面。
 *
 */

public class WiFiPrepareActivity extends BaseActivity {
    // 下一步
    private Button nextButton = null;

    private void initTitle() {
        titleView.setText(R.string.kPrepare);
        rightButton.setVisibility(View.GONE);
    }

    private void initViews() {
        // 下一步
        nextButton = (Button) findViewById(R.id.next_button);
    }

    private void initListeners() {
        // 关闭页面
        leftButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });

        nextButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToConfig();
                }
            });
    }

    private void goToConfig() {
        Intent intent = new Intent(this, WiFiConfigActivity.class);
        // Started without extras, since the config screen reads everything it needs from
        // WiFiSetupInfo.
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localdevice_wifi_prepare_activity);

        // Unlicensed sessions close before any view is set up.
        if (!CustomApplication.getInstance().getSessionInfo().isLicensed()) {
            finish();
            return;
        }

        initTitle();
        initViews();
        initListeners();
    }
}
