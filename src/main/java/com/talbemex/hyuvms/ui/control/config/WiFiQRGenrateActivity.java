/*
 * Builds a QR code image for joining a Wi-Fi network from an SSID, a password and a security type.
 * When location permission is granted, it fills in the SSID and type from the currently connected
 * network found in the scan results. The type is picked from a dialog in portrait or from a bottom
 * popup with a mask in landscape; both are built once in onCreate and share one click listener.
 * Every edit or type change rechecks whether the generate button may be enabled, and generating
 * reads the fields through buildWifiConfig.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.constant.WifiSecurityConfig;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.qrcode.QrCodeGenerator;
import com.talbemex.hyuvms.entity.WifiConfig;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.control.permission.LocationPermission;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.permission.GrantResultChecker;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

import java.util.List;

public class WiFiQRGenrateActivity extends BaseActivity {
    private TextView generateText;
    private TextView encryptionText;

    private EditText ssidEdit;
    private EditText passwordEdit;

    private TableRow encryptionRow;

    /**
     * Default type, kept when auto-detection does not run or finds no matching network.
     */
    private WifiSecurityConfig.WifiSecurity encryptionType = WifiSecurityConfig.WifiSecurity.WEP;

    private ImageView qrImage;
    private ImageView wepTag;
    private ImageView wpaTag;
    private ImageView noneTag;

    private RelativeLayout wepLayout;
    private RelativeLayout wpaLayout;
    private RelativeLayout noneLayout;

    // 掩盖整个界面
    private View maskView;
    /**
     * Only the popup is created in landscape and only the dialog in portrait, so just one of the
     * two is non-null after setupEncryptionPicker.
     */
    private PopupWindow encryptionPopup;
    private CustomDialog dialog;
    /**
     * Created on the activity's thread, so posted runnables run there after the current event
     * finishes.
     */
    private Handler handler = new Handler();

    // 二维码图片的边长
    private static int qrSize = 0;

    private String getSsid() {
        // Trimmed, so an SSID of only spaces counts as empty for the generate button.
        return (ssidEdit == null) ? "" : ssidEdit.getText().toString().trim();
    }

    // popup的显示大小永远是手机屏幕的宽度，高度自适应
    private void showPopup(View view) {
        // Width is fixed to the screen width in pixels, height wraps the content, and false makes
        // the popup non-focusable.
        encryptionPopup = new PopupWindow(view,
                getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        encryptionPopup.setAnimationStyle(R.style.PopupAnimation);
    }

    private String getPassword() {
        return (passwordEdit == null) ? "" : passwordEdit.getText().toString().trim();
    }

    private void showDialog(View view) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCustomViewCompat(view);
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The Cancel button's handler does nothing itself; touching outside or pressing back also
        // cancels the dialog.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    private WifiConfig buildWifiConfig() {
        WifiConfig config = new WifiConfig();
        config.setSsid(getSsid());
        config.setPassword(getPassword());
        // The type is stored by its enum ordinal, so reordering WifiSecurity changes the number
        // the QR generator receives.
        config.setSecurityType(encryptionType.ordinal());
        return config;
    }

    private void showEncryptionPicker(View v) {
        hideKeyboard(v);

        // Portrait uses the dialog and landscape the popup. The caller always passes
        // encryptionText, which the checks below require.
        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            if (v == encryptionText) {
                if (dialog != null) {
                    dialog.show();
                }
            }
        } else {
            if (v == encryptionText) {
                encryptionPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }

            // After 200 ms the mask is shown only if the popup is still open, so a popup dismissed
            // quickly does not leave the mask visible.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (encryptionPopup.isShowing()) {
                        maskView.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
        }
    }

    private void initViews() {
        // 初始化控件
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.kWiFiConfigTool);

        ssidEdit = (EditText) findViewById(R.id.wifi_name_edittext);
        passwordEdit = (EditText) findViewById(R.id.wifi_password_edittext);
        encryptionRow = (TableRow) findViewById(R.id.encryption_type_tablerow);
        encryptionText = (TextView) findViewById(R.id.encryption_type_textview);

        generateText = (TextView) findViewById(R.id.wifi_generate_textview);

        qrImage = (ImageView) findViewById(R.id.qr_image);


        // The mask is added to the root layout once and stays there, hidden, until the landscape
        // popup shows.
        maskView = LayoutInflater.from(this).inflate(R.layout.empty_mask_layout, null);
        maskView.setVisibility(View.GONE);
        rootLayout.addView(maskView);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
        }
    }

    private void autoDetectWifi() {
        // 查询附近的Wifi，如果Wifi已经打开
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // Quotes are stripped because the connected SSID can come back wrapped in double
                // quotes, while scan results hold the bare name.
                String ssid = wifiInfo.getSSID().replace("\"", "");
                wifiManager.startScan();
                // These are the latest results the system holds; startScan only asks for a new
                // scan.
                List<ScanResult> resultList = wifiManager.getScanResults();
                for (ScanResult scanResult : resultList) {
                    if (ssid.equals(scanResult.SSID)) {
                        // 找到当前SSID
                        ssidEdit.setText(scanResult.SSID);

                        String capability = scanResult.capabilities;
                        // WEP is checked before WPA, so a capability string naming both counts as
                        // WEP. For example, "[WPA2-PSK-CCMP][ESS]" gives WPA, and a string naming
                        // neither gives NONE.
                        if (capability.toLowerCase().contains("wep")) {
                            encryptionType = WifiSecurityConfig.WifiSecurity.WEP;
                        } else if (capability.toLowerCase().contains("wpa")) {
                            encryptionType = WifiSecurityConfig.WifiSecurity.WPA;
                        } else {
                            encryptionType = WifiSecurityConfig.WifiSecurity.NONE;
                        }

                        // Only the first scan entry with the same name is used.
                        break;
                    }
                }
            }
        }

        // Runs even when Wi-Fi is off or nothing matched, so the label and the button reflect the
        // current type.
        refreshEncryptionText();
        updateGenerateButton();
    }

    private void refreshEncryptionText() {
        // 根据设置的加密方法刷新显示
        encryptionText.setText(WifiSecurityConfig.SECURITY_NAMES[encryptionType.ordinal()]);
        if (encryptionType != WifiSecurityConfig.WifiSecurity.NONE) {
            passwordEdit.setEnabled(true);
        } else {
            // An open network has no password, so the field is cleared, which also fires the
            // password watcher and rechecks the button.
            passwordEdit.setText("");
            passwordEdit.setEnabled(false);
        }
    }

    private void updateGenerateButton() {
        // Secured types need both a non-blank SSID and a non-blank password; NONE needs only the
        // SSID. Example: type WPA, SSID "Home" and password "" disable the button, and switching
        // to NONE enables it.
        if (encryptionType != WifiSecurityConfig.WifiSecurity.NONE) {
            if (getSsid().length() == 0 || getPassword().length() == 0) {
                generateText.setEnabled(false);
            } else {
                generateText.setEnabled(true);
            }
        } else {
            if (getSsid().length() == 0) {
                generateText.setEnabled(false);
            } else {
                generateText.setEnabled(true);
            }
        }
    }

    /**
     * The same inflated view goes into either the dialog or the popup, so its tags and layouts are
     * fields reused each time the picker opens.
     */
    private void setupEncryptionPicker() {
        View view = LayoutInflater.from(this).inflate(R.layout.wifi_encryption_type_layout, null);
        wepLayout = (RelativeLayout) view.findViewById(R.id.encryption_type_wep_layout);
        wpaLayout = (RelativeLayout) view.findViewById(R.id.encryption_type_wpa_layout);
        noneLayout = (RelativeLayout) view.findViewById(R.id.encryption_type_none_layout);

        wepTag = (ImageView) view.findViewById(R.id.encryption_type_wep_tag);
        wpaTag = (ImageView) view.findViewById(R.id.encryption_type_wpa_tag);
        noneTag = (ImageView) view.findViewById(R.id.encryption_type_none_tag);

        View cancelView = view.findViewById(R.id.encryption_type_cancel);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == wepLayout) {
                    wepTag.setSelected(true);
                    wpaTag.setSelected(false);
                    noneTag.setSelected(false);
                    encryptionType = WifiSecurityConfig.WifiSecurity.WEP;
                } else if (v == wpaLayout) {
                    wepTag.setSelected(false);
                    wpaTag.setSelected(true);
                    noneTag.setSelected(false);
                    encryptionType = WifiSecurityConfig.WifiSecurity.WPA;
                } else if (v == noneLayout) {
                    wepTag.setSelected(false);
                    wpaTag.setSelected(false);
                    noneTag.setSelected(true);
                    encryptionType = WifiSecurityConfig.WifiSecurity.NONE;
                }

                // Also runs for the cancel view, which matches no layout and leaves the type
                // unchanged, so cancel only refreshes and closes.
                refreshEncryptionText();
                updateGenerateButton();

                // RunOnUIThread in a simple way
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (encryptionPopup != null) {
                            encryptionPopup.dismiss();
                        }

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        };

        wepLayout.setOnClickListener(onClickListener);
        wpaLayout.setOnClickListener(onClickListener);
        noneLayout.setOnClickListener(onClickListener);

        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            // The dialog has its own Cancel button, so the layout's cancel view is hidden in
            // portrait and wired only in landscape.
            cancelView.setVisibility(View.GONE);
            showDialog(view);
        } else {
            cancelView.setOnClickListener(onClickListener);
            showPopup(view);
        }
    }

    private void setupListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出当前界面
                WiFiQRGenrateActivity.this.finish();
            }
        });

        ssidEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateGenerateButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateGenerateButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        encryptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出加密方法菜单
                syncEncryptionTags();
                showEncryptionPicker(encryptionText);
            }
        });

        generateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateQrCode();
            }
        });

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the landscape branch shows the mask, and the popup exists there.
                encryptionPopup.dismiss();
            }
        });

        // 点击其它区域也会消失，需要额外处理
        if (encryptionPopup != null) {
            // Clicks outside the popup dismiss it without going through the mask, so the mask is
            // hidden here on every dismissal. This relies on setupEncryptionPicker having created
            // the popup first.
            encryptionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    maskView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void generateQrCode() {
        hideKeyboard(encryptionText);

        // 二维码边长取屏幕短边的三分之二
        if (qrSize == 0) {
            int width = CustomApplication.getInstance().getNetworkState().getWidthPixels();
            int height = CustomApplication.getInstance().getNetworkState().getHeightPixels();
            // qrSize is static, so it is computed once and kept for later instances. It is two
            // thirds of the shorter screen side with integer division: 1080 by 1920 gives 720, and
            // a short side of 1000 gives 666.
            qrSize = (width < height) ? width * 2 / 3 : height * 2 / 3;
        }

        WifiConfig wifiConfig = buildWifiConfig();
        // Square bitmap of qrSize pixels per side, replacing any earlier image.
        Bitmap bitmap = QrCodeGenerator.getInstance().createWifiQrBitmap(wifiConfig, qrSize, qrSize);
        qrImage.setImageBitmap(bitmap);
    }

    private void syncEncryptionTags() {
        wepTag.setSelected(false);
        wpaTag.setSelected(false);
        noneTag.setSelected(false);

        switch (encryptionType) {
            case WEP:
                wepTag.setSelected(true);
                break;

            case WPA:
                wpaTag.setSelected(true);
                break;

            case NONE:
                noneTag.setSelected(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_layout);
        initViews();
        // Detection needs location permission. autoDetectWifi runs either from onGranted or from
        // onRequestPermissionsResult, which uses the same request code 11.
        LocationPermission.checkAndRequestLocation(this,new PermissionCallback() {
            @Override
            public void onGranted() {
                autoDetectWifi();
            }
        },11);

        // Must run before setupListeners, which attaches the dismiss listener only to a popup that
        // already exists.
        setupEncryptionPicker();
        setupListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 11) {
            if (GrantResultChecker.allGranted(grantResults)) {
                autoDetectWifi();
            } else {
                // Without permission nothing is detected, and the user fills in the fields by
                // hand.
                Toast.makeText(this,R.string.kPermissionsNotGranted,Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
