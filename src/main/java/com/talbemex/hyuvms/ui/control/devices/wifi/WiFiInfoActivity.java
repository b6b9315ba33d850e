/*
 * Second step of WiFi device setup. It collects the network name and password the device should
 * join, saves them in WiFiSetupInfo for WiFiConfigActivity, and then opens WiFiPrepareActivity. On
 * creation it requests location permission under request code 11. Once that is granted, either
 * immediately or later in onRequestPermissionsResult, loadCurrentWifi prefills the name of the
 * network the phone is connected to. Filling the name fires the text watcher, which enables Next.
 * Any failure to read a usable connection shows a disconnected tip and leaves the name empty for
 * the user to type.
 */
package com.talbemex.hyuvms.ui.control.devices.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.permission.GrantResultChecker;
import com.talbemex.hyuvms.ui.control.permission.LocationPermission;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;
import com.hikvision.wifi.configuration.BaseUtil;

/**
 * WiFi信息录入。
 *
 */

public class WiFiInfoActivity extends BaseActivity {
    // 下一步 按钮
    private Button nextButton = null;
    // WIFI名称
    private EditText wifiNameInput = null;
    // WIFI密码
    private EditText wifiPasswordInput = null;

    private void initTitle() {
        rightButton.setVisibility(View.GONE);
        titleView.setText(R.string.kWiFiInfo);
    }

    /**
     * Logs the connection details, including a second SSID reading from BaseUtil, and then writes
     * the name into the input.
     */
    private void fillWifiName(WifiInfo info) {
        Logger.info("CustomLog", "CustomLog SSID: " + info.getSSID() + " addr: " + info.getIpAddress()
                + " BSSID: " + info.getBSSID()
                + " SSID 2: " + BaseUtil.getWifiSSID(this));
        // 去掉双引号
        String ssid = info.getSSID().replace("\"", "");
        // Android reports the SSID wrapped in double quotes, so "\"Home\"" becomes Home; every
        // quote is removed, including any inside the name itself.
        wifiNameInput.setText(ssid);
    }

    private void initViews() {
        // 下一步
        nextButton = (Button) findViewById(R.id.next_button);
        // Stays disabled until the name field has text; the password may be left blank.
        nextButton.setEnabled(false);

        // ssid输入框和密码输入框
        wifiNameInput = (EditText) findViewById(R.id.wifi_name_edittext);
        wifiPasswordInput = (EditText) findViewById(R.id.wifi_password_edittext);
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

        // 监听输入
        wifiNameInput.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    // Only the name field decides whether Next is enabled; the password field has
                    // no watcher.
                    if (TextUtils.isEmpty(arg0)) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                }
            });

        nextButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitWifi();
                }
            });
    }

    private void showDisconnectedTip() {
        ToastUtil.showToast(this, R.string.kWiFiDisconnect, Toast.LENGTH_SHORT);
    }

    private void submitWifi() {
        String wifiName = wifiNameInput.getText().toString();
        String wifiPassword = wifiPasswordInput.getText().toString();

        // Also guards against an empty name, even though Next is disabled while the field is
        // empty.
        if (TextUtils.isEmpty(wifiName)) {
            // wifi无效
            showDisconnectedTip();
            return;
        }

        // The password is saved exactly as typed, including when it is empty.
        WiFiSetupInfo.getInstance().setSsid(wifiName);
        WiFiSetupInfo.getInstance().setPassword(wifiPassword);
        goToPrepare();
    }

    /**
     * The name is cleared first, so a failed lookup never leaves the name of an earlier network in
     * place.
     */
    private void loadCurrentWifi() {
        // 清空wifi名称
        wifiNameInput.setText("");
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (!wm.isWifiEnabled()) {
            // 没有打开
            showDisconnectedTip();
            return;
        }

        // Each early return below shows the same disconnected tip.
        WifiInfo info = wm.getConnectionInfo();

        if (null == info) {
            // 没有获取到wifi
            showDisconnectedTip();
            return;
        }

        // A connection with no BSSID, or with IP address 0, is treated as unusable and is not used
        // to fill the name.
        if (TextUtils.isEmpty(info.getBSSID()) || 0 == info.getIpAddress()) {
            // wifi无效
            showDisconnectedTip();
        } else {
            // 填充wifi名称
            fillWifiName(info);
        }
    }

    private void goToPrepare() {
        Intent intent = new Intent(this, WiFiPrepareActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localdevice_wifi_wifiinfo_activity);

        // Unlicensed sessions close before any view or permission request is set up.
        if (!CustomApplication.getInstance().getSessionInfo().isLicensed()) {
            finish();
            return;
        }

        initTitle();
        initViews();
        initListeners();

        Logger.info("", "WiFiInfoActivity onResume");
        // Request code 11 ties this request to onRequestPermissionsResult.
        LocationPermission.checkAndRequestLocation(
            WiFiInfoActivity.this,
            new PermissionCallback() {
                @Override
                public void onGranted() {
                     loadCurrentWifi();
                }
            },
            11);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        if (requestCode == 11) {
            // The name is prefilled only when every permission is granted; otherwise the user must
            // type it.
            if (GrantResultChecker.allGranted(grantResults)) {
                loadCurrentWifi();
            }else {
                Toast.makeText(this, R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
