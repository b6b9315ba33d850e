/*
 * Collects a verification code typed twice plus an admin password, then enables the feature on the
 * device passed in the intent extras. A confirm tap runs validateCode, then SADPDialogHelper's
 * password dialog, then submitVerification, which hands everything to HikConnectTaskRunner. The
 * runner's onStart opens a wait dialog; onResult closes it and either shows the translated error
 * or returns RESULT_OK with a status extra and finishes. The back button returns RESULT_CANCELED.
 */
package com.talbemex.hyuvms.ui.control.devices.sadp.hikconnect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.SADPDevice;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.devices.sadp.SADPDialogHelper;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

import hik.pm.gaia.error.base.ErrorPair;

import java.util.Locale;

public class EnableHikConnectActivity extends BaseActivity {
    private LinearLayout ruleLayout = null;
    private LinearLayout verificationLayout = null;
    private EditText verificationCodeEdit = null;
    private LinearLayout confirmLayout = null;
    private EditText confirmCodeEdit = null;
    private TextView disclaimerText = null;
    private Button confirmButton = null;
    private AlertDialog loadingDialog = null;

    /**
     * Read from the extras in loadArguments; on success the runner updates this same instance, and
     * onResult reads it back to report the status.
     */
    private SADPDevice device = null;
    /**
     * Created in loadArguments, which onCreate calls before any listener is bound, so it is set
     * whenever a tap can reach submitVerification.
     */
    private HikConnectTaskRunner enabler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_p2p_activity);
        loadArguments();
        initViews();
        initListeners();
    }

    private void loadArguments() {
        // Intent extras with the key "addp_bundle" are required; getExtras returns null for an
        // intent without extras, and this line would then throw NullPointerException.
        device = getIntent().getExtras().getParcelable("addp_bundle");
        enabler = new HikConnectTaskRunner();
    }

    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        leftButton.setFocusable(true);
        leftButton.requestFocus();

        rightButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.kDeviceVerifyCode));

        ruleLayout = (LinearLayout)findViewById(R.id.cloud_p2p_verification_code_rule_layout);
        verificationLayout = (LinearLayout)findViewById(R.id.cloud_p2p_verification_layout);
        verificationCodeEdit = (EditText) findViewById(R.id.cloud_p2p_verification_edittext);
        confirmLayout = (LinearLayout)findViewById(R.id.cloud_p2p_verification_conform_layout);
        confirmCodeEdit = (EditText)findViewById(R.id.cloud_p2p_verification_confirm_edittext);
        disclaimerText = (TextView)findViewById(R.id.cloud_p2p_disclaimer);
        confirmButton = (Button)findViewById(R.id.cloud_p2p_confirm_button);

        String text = getResources().getString(R.string.kVerificationCodeDisclaimerTip);
        SpannableString spanableInfo = new SpannableString(text);

        // The language and country of the configuration's locale decide where the link span is
        // placed.
        final Configuration config = getResources().getConfiguration();
        Locale sysLocale = config.locale;
        // 链接在简体中文下位于提示的最后6个字符，其他语言下位于16到32之间
        if (sysLocale.getLanguage().endsWith("zh") && sysLocale.getCountry().equals("CN")) {
            spanableInfo.setSpan(new URLSpan("https://www.hik-connect.com/views/terms/termsofservice.html"),
                                text.length() - 6, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanableInfo.setSpan(new URLSpan("https://www.hik-connect.com/views/terms/termsofservice.html"),
                                16, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        disclaimerText.setText(spanableInfo);
        // LinkMovementMethod is what makes the URLSpan respond to taps.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void submitVerification(
            SADPDevice device, String verificationCode, String adminPassword) {
        enabler.enableHikConnect(device, verificationCode, adminPassword,
                new HikConnectTaskRunner.EnableResultListener() {
                @Override
                public void onStart(SADPDevice device) {
                    // Called from onPreExecute on the main thread before the background work
                    // starts, so loadingDialog is always set before onResult dismisses it.
                    loadingDialog = DialogHelper.createWaitDialog(
                            EnableHikConnectActivity.this, false, false);
                }

                @Override
                public void onResult(boolean result, ErrorPair error, SADPDevice device) {
                    // onResult comes from onPostExecute, which always runs after onPreExecute, so
                    // the wait dialog exists here.
                    loadingDialog.dismiss();
                    if (!result) {
                        ToastUtil.showToast(EnableHikConnectActivity.this,
                                ErrorTranslator.getInstance().getErrorMessage(error), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(EnableHikConnectActivity.this,
                                R.string.kModifySucc, Toast.LENGTH_LONG);
                        Intent intent = new Intent();
                        // 1: Hik-Connect 已开启, 2: 未开启
                        int status = EnableHikConnectActivity.this.device.isHikConnectEnabled()
                                ? 1 : 2;
                        intent.putExtra("cloud_p2p_open_status", status);
                        setResult(RESULT_OK, intent);
                        EnableHikConnectActivity.this.finish();
                    }
                }
            });
    }

    /**
     * Checks run in order: both fields non-empty, then equal, then at least 6 characters long, and
     * only one toast is shown per call. For example, "12345" twice fails on length, while "123456"
     * and "123457" fail as a mismatch.
     */
    private boolean validateCode(
            SADPDevice device, String verificationCode, String confirmCode) {
        boolean flag = false;
        if (!TextUtils.isEmpty(verificationCode) && !TextUtils.isEmpty(confirmCode)) {
            if (!verificationCode.equals(confirmCode)) {
                ToastUtil.showToast(this, R.string.kVerficaitonCodeNotMatch, Toast.LENGTH_SHORT);
            } else if (verificationCode.length() < 6) {
                ToastUtil.showToast(this, R.string.kVerificationCodeLimiteTip, Toast.LENGTH_SHORT);
            } else {
                flag = true;
            }
        } else {
            ToastUtil.showToast(this, R.string.kVerifyCodeNotNull, Toast.LENGTH_SHORT);
        }
        return flag;
    }

    private void initListeners() {
        bindBackListener();
        bindConfirmListener();
    }

    private void bindBackListener(){
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                Intent intent = new Intent();
                // Returns an empty intent, so the caller gets no status extra on cancel.
                EnableHikConnectActivity.this.setResult(RESULT_CANCELED, intent);
                EnableHikConnectActivity.this.finish();
            }
        });
    }

    private void bindConfirmListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final so the password callback can capture it; the field is not read
                // again after the password is entered.
                final String verificationCode = verificationCodeEdit.getText().toString();
                String confirmCode = confirmCodeEdit.getText().toString();
                if (validateCode(device, verificationCode, confirmCode)) {
                    SADPDialogHelper.showAdminPasswordDialog(EnableHikConnectActivity.this,
                            new SADPDialogHelper.PasswordCallback() {
                                @Override
                                public void onPasswordInput(String inputText) {
                                    submitVerification(device, verificationCode, inputText);
                                }

                                @Override
                                public void onCancel() {

                                }
                    });
                }
            }
        });
    }
}
