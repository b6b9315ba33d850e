/*
 * Screen where the user sets the admin password for an inactive device. Typing updates password
 * and shows its strength, scored by MobileUtility. After the field first loses focus or confirm is
 * pressed, a too-weak password shows an error instead of being quietly hidden. Confirm runs
 * ActivateTask only when the strength score is positive and both fields match. The task checks the
 * password against the device from either the SADP screen or the local-device screen, as chosen by
 * the from_sadp_key extra. It then returns RESULT_OK with an activate_status extra, or shows a
 * translated error.
 */
package com.talbemex.hyuvms.ui.control.devices.activatedevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.sadp.SadpDeviceFinder;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.ui.component.PasswordLevelView;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;
import com.talbemex.hyuvms.ui.control.devices.sadp.SADPDeviceInfoActivity;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;
import com.hik.mobileutility.MobileUtility;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.gaia.error.base.ErrorDispatcher;

public class ActivateDeviceActivity extends BaseActivity {
    private TextView usernameText = null;                  // 激活运营用户名
    private EditText passwordEdit = null;                  // 激活运营密码
    /**
     * Starts false and is only ever set to true, on focus loss or on confirm. It decides whether a
     * score of zero or below shows the invalid-password text or just hides the strength area.
     */
    private boolean passwordChecked = false;               // 是否触发激活运营密码
    private EditText confirmPasswordEdit = null;           // 重复输入的激活运营密码
    private View passwordLevelLayout = null;               // 密码强度布局
    private TextView passwordInvalidText = null;           // 密码提示文字
    private PasswordLevelView passwordLevelView = null;    // 密码强度View
    private TextView passwordLevelText = null;             // 密码等级文字

    private TextView comparePasswordText = null;           // 重复输入密码匹配提示
    private Button confirmButton = null;                   // 确定按钮
    private Dialog waitDialog = null;                      // 激活运营提示框
    /**
     * Kept in step with passwordEdit by afterTextChanged, and read by ActivateTask on its
     * background thread. It stays null until the first edit.
     */
    private String password = null;                        // 激活运营密码
    /**
     * Selects which check ActivateTask runs and which static device it uses. It also decides
     * whether a success writes the new credentials into DeviceManager.
     */
    private boolean fromSadp = false;                      // 是否从sadp界面过来的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localdevice_activate_device_activity);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extra or missing intent both leave the local-device path in effect.
            fromSadp = intent.getBooleanExtra("from_sadp_key", false);
        }

        initTitle();
        initViews();
        initListeners();
    }

    /**
     * 初始化操作
     */
    private void initTitle() {
        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.kCreatePassword);
    }

    /**
     * 激活运营用户
     *
     */
    private class ActivateTask extends AsyncTask {
        /**
         * Set only on the failure paths, from the dispatcher's last error taken right after the
         * failed call, and read in onPostExecute when the result is false.
         */
        ErrorPair error;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the wait dialog is up for the whole
            // check. onPostExecute cancels it.
            waitDialog = DialogHelper.createWaitDialog(ActivateDeviceActivity.this, false, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // SADP path compares the password against the device held by SADPDeviceInfoActivity.
            // The other path calls checkFile with LocalDeviceInfoActivity's current device. Both
            // return a boxed Boolean that onPostExecute casts back.
            if (fromSadp) {
                boolean isCorrect = SadpDeviceFinder.getInstance().isSameDevice(password, SADPDeviceInfoActivity.getDevice());
                if (isCorrect) {
                    return true;
                } else {
                    // Read immediately after the failed call so the error belongs to this check
                    // rather than a later one.
                    error = ErrorDispatcher.getLastError();
                    return false;
                }
            } else {
                boolean isCorrect = LocalDeviceBusiness.getInstance().checkFile(LocalDeviceInfoActivity.getCurrentDevice(),
                        password);
                if (isCorrect) {
                    return true;
                } else {
                    error = ErrorDispatcher.getLastError();
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Object activateSuccess) {
            // Dismissed first so the dialog is gone whether the screen finishes or stays open with
            // a toast.
            waitDialog.cancel();
            if ((boolean) activateSuccess) {
                if (!fromSadp) {
                    // Only the local-device path persists the result. It stores "admin" through
                    // setAddress and the new password on the current device, then saves it with
                    // updateDevice(..., false). The SADP path saves nothing here.
                    LocalDeviceInfoActivity.getCurrentDevice().setAddress("admin");
                    LocalDeviceInfoActivity.getCurrentDevice().setPassword(password);
                    DeviceManager.getInstance().updateDevice(LocalDeviceInfoActivity.getCurrentDevice(), false);
                }
                Intent intent = new Intent();
                // Callers get RESULT_OK in two cases told apart by this extra: 0 after a
                // successful check, 1 after the HCNetSdkError case below.
                intent.putExtra("activate_status", 0);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                String errorType = error.getErrorType();
                int errorcode = error.getErrorCode();
                // Only this exact type and code closes the screen on failure. Any other error
                // keeps it open with a toast so the password can be re-entered.
                if (errorType.equals("HCNetSdkError") && errorcode == 252) {
                    Intent intent = new Intent();
                    intent.putExtra("activate_status", 1);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(ActivateDeviceActivity.this, ErrorTranslator.getInstance().getErrorMessage(error), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 通过界面初始化
     */
    private void initViews() {
        usernameText = (TextView) findViewById(R.id.username_value);
        usernameText.setText("admin"); // 激活运营用户, 默认为admin
        passwordEdit = (EditText) findViewById(R.id.password_edittext);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edittext);
        passwordInvalidText = (TextView) findViewById(R.id.password_invalid_textview);
        passwordLevelLayout = (LinearLayout) findViewById(R.id.password_level_layout);
        passwordLevelView = (PasswordLevelView) findViewById(R.id.password_level_view);
        passwordLevelText = (TextView) findViewById(R.id.password_level_textview);
        comparePasswordText = (TextView) findViewById(R.id.compare_password_textview);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    /**
     * 根据激活运营密码强度显示
     */
    private void showPasswordLevel(int status) {
        // A score of zero or below counts as invalid. For example, a score of 0 hides both views
        // until passwordChecked is true, then shows the invalid text instead.
        if (status <= 0) {
            if (passwordChecked) {
                passwordInvalidText.setVisibility(View.VISIBLE);
                passwordLevelLayout.setVisibility(View.GONE);
            } else {
                passwordInvalidText.setVisibility(View.GONE);
                passwordLevelLayout.setVisibility(View.GONE);
            }
        } else {
            passwordInvalidText.setVisibility(View.GONE);
            passwordLevelLayout.setVisibility(View.VISIBLE);
            // Scores 1, 2 and 3 set the bar, label and colour for weak, normal and strong. A score
            // above 3 shows the level layout but leaves whatever bar and label it last had.
            switch (status) {
                case 1:
                    passwordLevelView.setPasswordLevel(1);
                    passwordLevelText.setText(R.string.kWeak);
                    passwordLevelText.setTextColor(0xFFFD0500);
                    break;
                case 2:
                    passwordLevelView.setPasswordLevel(2);
                    passwordLevelText.setText(R.string.kNormal);
                    passwordLevelText.setTextColor(0xFFFE9D03);
                    break;
                case 3:
                    passwordLevelView.setPasswordLevel(3);
                    passwordLevelText.setText(R.string.kStrong);
                    passwordLevelText.setTextColor(0xFF5CDF02);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 事件委托
     */
    private void initListeners() {
        // 返回
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // Back reports RESULT_CANCELED with no extra, unlike both outcomes of
                // ActivateTask.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // 确定按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before scoring so a failing score below shows the invalid text even if the
                // field never lost focus.
                passwordChecked = true;

                //激活运营密码检测
                int status = MobileUtility.getInstance().checkPasswordLevel(password, "admin"); // admin检测是否安全
                // Rejects a weak score first, then a mismatch with the confirm field. Only a
                // positive, matching password reaches the task.
                if (status <= 0) {
                    showPasswordLevel(status);
                } else if (!password.equals(confirmPasswordEdit.getText().toString())) {
                    comparePasswordText.setVisibility(View.VISIBLE);
                } else {
                    //密码安全,相匹配
                    hideKeyboard(v);
                    comparePasswordText.setVisibility(View.INVISIBLE);
                    // Runs on the shared thread pool instead of AsyncTask's serial default
                    // executor.
                    new ActivateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        // 输入激活运营密码编辑框
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rescored on every edit, so the strength display tracks each keystroke.
                password = s.toString();
                int status = MobileUtility.getInstance().
                        checkPasswordLevel(password, "admin");
                showPasswordLevel(status);
            }
        });

        // 密码输入框焦点变化
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // 输入激活运营密码框失去焦点时触发
                if (!hasFocus) {
                    if (!passwordChecked) {
                        passwordChecked = true;
                    }
                }
                // Rescored on both gaining and losing focus, so the invalid text can appear as
                // soon as passwordChecked turns true.
                int status = MobileUtility.getInstance().
                        checkPasswordLevel(password, "admin");
                showPasswordLevel(status);
            }
        });
    }

    private void hideKeyboard(View v) {
        //EditText获取焦点后都没点返回键直接返回时，需要将软键盘收起。
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is only hidden when the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
