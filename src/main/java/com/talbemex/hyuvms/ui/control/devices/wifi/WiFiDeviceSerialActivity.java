/*
 * First step of WiFi device setup. The user types or scans a device serial number, and Next
 * accepts it only if DeviceDiscovery.exists approves it. An accepted serial is stored in the
 * WiFiSetupInfo singleton, where WiFiConfigActivity later matches it against discovered devices,
 * and WiFiInfoActivity opens next. Scanning first requests camera and storage permission under
 * request code 10. The grant arrives either at once through the callback or later through
 * onRequestPermissionsResult, and both paths call startScan. The scanner's text comes back in
 * onActivityResult and goes into the input box.
 */
package com.talbemex.hyuvms.ui.control.devices.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.devicecontrol.DeviceDiscovery;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.permission.CameraStoragePermission;
import com.talbemex.hyuvms.ui.control.permission.GrantResultChecker;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.devices.qrcode.CaptureActivity;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

/**
 * 输入设备序列号。
 *
 */

public class WiFiDeviceSerialActivity extends BaseActivity {
    // 序列号输入框
    private EditText serialInput = null;
    // 下一步
    private Button nextButton = null;
    // 序列号
    private String serialNumber = null;
    // 扫一扫按钮
    private Button scanButton = null;

    private void initTitle() {
        titleView.setText(R.string.kSerialNumber);
        rightButton.setVisibility(View.GONE);
    }

    private void initViews() {
        serialInput = (EditText) findViewById(R.id.device_serail_edittext);
        nextButton = (Button) findViewById(R.id.next_button);
        // Disabled until the input holds text.
        nextButton.setEnabled(false);
        scanButton = (Button) findViewById(R.id.goto_scan_button);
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
        serialInput.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence,
                                          int arg1,
                                          int arg2,
                                          int arg3) {
                    // Any non-empty text enables Next, even spaces. The real check is
                    // exists in submitSerial.
                    if (TextUtils.isEmpty(charSequence)) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                }
            });

        // 下一步
        nextButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitSerial();
                }
            });

        // 去摄像头界面扫描二维码
        scanButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 10 ties this request to onRequestPermissionsResult when the
                    // system dialog answers.
                    CameraStoragePermission.checkAndRequestCameraStorage(
                        WiFiDeviceSerialActivity.this,
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                startScan();
                            }
                        },
                        10);
                }
            });
    }

    private void startScan() {
        Intent intent = new Intent(WiFiDeviceSerialActivity.this, CaptureActivity.class);
        // Tells CaptureActivity that the scan is for a local device.
        intent.putExtra(
            "scan_device_qrcode_type",
            "local_device");
        // Request code 1, though onActivityResult does not check it.
        startActivityForResult(intent, 1);
    }

    /**
     * The text is taken as typed, without trimming, so surrounding spaces reach the validity
     * check. Validity rests entirely on DeviceDiscovery.exists. Only an accepted serial is written
     * to WiFiSetupInfo before the next screen opens.
     */
    private void submitSerial() {
        // 获取序列号
        serialNumber = serialInput.getText().toString();

        // 判断序列号是否合法
        if (!DeviceDiscovery.getInstance().exists(serialNumber)) {
            ToastUtil.showToast(WiFiDeviceSerialActivity.this, R.string.kSerialNoInvalid, Toast.LENGTH_SHORT);
        } else {
            // 保存序列号
            WiFiSetupInfo.getInstance().setSerialNumber(serialNumber);
            // 进入WIFI信息界面
            goToWifiInfo();
        }
    }

    private void goToWifiInfo() {
        Intent intent = new Intent(this, WiFiInfoActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned Intent is used, whatever the request or result code; a scan that returns no
        // Intent leaves the input unchanged.
        if (data != null) {
            // 获取扫描二维码获取到的内容，在输入框中显示
            String content = data.getStringExtra("two_dimension_code_key");
            serialInput.setText(content);
            // Moves the cursor to the end of the scanned text; setText also fires the text
            // watcher, which enables Next.
            serialInput.setSelection(content.length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localdevice_wifi_deviceserial_activity);

        // Unlicensed sessions close before any view is set up.
        if (!CustomApplication.getInstance().getSessionInfo().isLicensed()) {
            finish();
            return;
        }

        initTitle();
        initViews();
        initListeners();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        if (requestCode == 10) {
            // Scanning starts only when every requested permission is granted; otherwise a short
            // toast explains the refusal.
            if (GrantResultChecker.allGranted(grantResults)) {
                startScan();
            }else {
                Toast.makeText(this, R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
