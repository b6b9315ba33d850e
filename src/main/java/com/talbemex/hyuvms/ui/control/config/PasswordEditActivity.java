/*
 * Shows one of three password forms chosen by an intent extra: turning an app password on,
 * changing it, or turning it off. On save it checks the input and writes the result through
 * SystemConfig. onCreate must run initViews, loadMode, applyMode and setupListeners in that order,
 * because applyMode needs the looked-up rows and the mode, and the save listener reads the same
 * mode field. Turning the password off stores an empty string, and the page closes only after a
 * successful save.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.constant.WifiSecurityConfig.WifiAction;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

/**
 * Relies on BaseActivity for titleView, leftButton and rightButton, which are used here once the
 * layout has been set.
 */
public class PasswordEditActivity extends BaseActivity {

    private EditText passwordEdit       = null; // 开启和关闭密码使用的EditText
    private EditText oldPasswordEdit    = null; // 修改密码使用的EditText
    private EditText newPasswordEdit    = null; // 修改密码使用的EditText
    private EditText confirmPasswordEdit = null; // 开启和修改密码使用的EditText

    private TableRow passwordRow        = null; // 输入密码行
    private TableRow oldPasswordRow     = null; // 原始密码行
    private TableRow newPasswordRow     = null; // 新密码行
    private TableRow confirmPasswordRow = null; // 确认密码行

    private View passwordUnderline      = null; // 输入密码下划线
    private View oldPasswordUnderline   = null; // 修改密码下划线
    private View newPasswordUnderline   = null; // 修改密码下划线

    /**
     * Read by both applyMode and the save click. CREATE is kept only when the activity has no
     * intent; loadMode sets it to null when the intent carries no extras.
     */
    private WifiAction mode = WifiAction.CREATE;

    /**
     * Returns an empty string for a missing field, so the length and equals checks below never see
     * null.
     */
    private String readText(EditText editText) {
        return (editText == null) ? "" : editText.getText().toString();
    }

    private void initViews() {
        // 初始化控件
        rightButton.setBackgroundResource(R.drawable.device_save_s);
        leftButton.setBackgroundResource(R.drawable.back_selector);
        passwordEdit = (EditText) findViewById(R.id.password_edittext);
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_edittext);
        newPasswordEdit = (EditText) findViewById(R.id.new_password_edittext);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edittext);
        // The fields start blank each time the screen is created, whatever text the layout holds.
        passwordEdit.setText("");
        oldPasswordEdit.setText("");
        newPasswordEdit.setText("");
        confirmPasswordEdit.setText("");

        passwordRow = (TableRow) findViewById(R.id.password_tablerow);
        oldPasswordRow = (TableRow) findViewById(R.id.old_password_tablerow);
        newPasswordRow = (TableRow) findViewById(R.id.new_password_tablerow);
        confirmPasswordRow = (TableRow) findViewById(R.id.confirm_password_tablerow);

        passwordUnderline = findViewById(R.id.password_underline);
        oldPasswordUnderline = findViewById(R.id.old_pasword_underline);
        newPasswordUnderline = findViewById(R.id.new_pasword_underline);
    }

    private void loadMode() {
        // 首先获取修改输入框类型，决定如何显示界面
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // A missing "password_mode" extra also yields null. Any value other than CREATE or
            // MODIFY, null included, selects the turn-off form in applyMode and the turn-off save
            // path.
            mode = (bundle == null) ? null : (WifiAction) bundle.getSerializable("password_mode");
        }
    }

    private void applyMode() {
        // 打开密码
        if (WifiAction.CREATE == mode) {
            // Turn-on form: one password plus a confirmation.
            titleView.setText(R.string.kTurnPasswordOn);
            passwordRow.setVisibility(View.VISIBLE);
            oldPasswordRow.setVisibility(View.GONE);
            newPasswordRow.setVisibility(View.GONE);
            confirmPasswordRow.setVisibility(View.VISIBLE);

            passwordUnderline.setVisibility(View.VISIBLE);
            oldPasswordUnderline.setVisibility(View.GONE);
            newPasswordUnderline.setVisibility(View.GONE);
        } else if (WifiAction.MODIFY == mode) {
            // 修改密码
            titleView.setText(R.string.kModifyPassword);
            passwordRow.setVisibility(View.GONE);
            oldPasswordRow.setVisibility(View.VISIBLE);
            newPasswordRow.setVisibility(View.VISIBLE);
            confirmPasswordRow.setVisibility(View.VISIBLE);

            passwordUnderline.setVisibility(View.GONE);
            oldPasswordUnderline.setVisibility(View.VISIBLE);
            newPasswordUnderline.setVisibility(View.VISIBLE);
        } else {
            // 关闭密码
            titleView.setText(R.string.kTurnPasswordOff);
            // The turn-off form only asks for the current password, and here its underline is
            // hidden, unlike in the turn-on form.
            passwordRow.setVisibility(View.VISIBLE);
            oldPasswordRow.setVisibility(View.GONE);
            newPasswordRow.setVisibility(View.GONE);
            confirmPasswordRow.setVisibility(View.GONE);

            passwordUnderline.setVisibility(View.GONE);
            oldPasswordUnderline.setVisibility(View.GONE);
            newPasswordUnderline.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击后保存密码
                if (WifiAction.CREATE == mode) {
                    // 开启密码
                    if (0 == readText(passwordEdit).length() || 0 == readText(confirmPasswordEdit).length()) {
                        ToastUtil.makeCenteredToast(PasswordEditActivity.this, R.string.kErrorApplicationPasswordNull, Toast.LENGTH_SHORT).show();
                    } else if (!readText(passwordEdit).equals(readText(confirmPasswordEdit))) {
                        ToastUtil.makeCenteredToast(PasswordEditActivity.this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
                    } else {
                        // Stores the first field, which equals the confirmation at this point.
                        SystemConfig.getInstance().setPassword(readText(passwordEdit));
                        PasswordEditActivity.this.finish();
                    }
                } else if (WifiAction.MODIFY == mode) {
                    // 修改密码
                    String realPassword = SystemConfig.getInstance().getPassword();
                    // The old password is checked first and returns early, so empty or mismatched
                    // new entries are reported only after it matches. Example: stored "1234", old
                    // "1234", new and confirm "abcd" saves "abcd"; old "1235" shows the
                    // wrong-password toast and saves nothing.
                    if (!readText(oldPasswordEdit).equals(realPassword)) {
                        ToastUtil.makeCenteredToast(PasswordEditActivity.this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (0 == readText(newPasswordEdit).length() || 0 == readText(confirmPasswordEdit).length()) {
                        ToastUtil.makeCenteredToast(PasswordEditActivity.this, R.string.kErrorApplicationPasswordNull, Toast.LENGTH_SHORT).show();
                    } else if (!readText(newPasswordEdit).equals(readText(confirmPasswordEdit))) {
                        ToastUtil.makeCenteredToast(PasswordEditActivity.this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
                    } else {
                        SystemConfig.getInstance().setPassword(readText(newPasswordEdit));
                        PasswordEditActivity.this.finish();
                    }
                } else {
                    // 关闭密码
                    String realPassword = SystemConfig.getInstance().getPassword();
                    if (!readText(passwordEdit).equals(realPassword)) {
                        ToastUtil.makeCenteredToast(PasswordEditActivity.this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only a matching current password reaches this line; turning the password off
                    // is done by storing an empty string.
                    SystemConfig.getInstance().setPassword("");
                    PasswordEditActivity.this.finish();
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without saving anything.
                PasswordEditActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.password_edit_layout);
        initViews();
        loadMode();
        applyMode();
        setupListeners();
    }
}
