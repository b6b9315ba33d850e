/*
 * Shows the password-protection settings and the fingerprint option that depends on them.
 * loadState reads the stored password and fingerprint flag, and refreshViews draws the switches
 * and enables or greys the dependent rows. Both run in onCreate and again in onRestart. Password
 * changes happen in PasswordEditActivity, whose mode extra is CREATE, CLEAR or MODIFY, so
 * returning from it reloads the actual stored state.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.constant.WifiSecurityConfig;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

/*密码配置界面*/
public class PasswordConfigActivity extends BaseActivity {

    /********** 控件定义 ***********/
    private ImageView passwordSwitch = null;
    private LinearLayout passwordModifyLayout = null;
    private TextView passwordModifyText = null;
    private ImageView passwordModifyArrow = null;

    private LinearLayout fingerprintLayout = null;
    private TextView fingerprintText = null;
    private ImageView fingerprintSwitch = null;
    /**
     * Reflects the stored fingerprint flag, and is true only while a password is set.
     */
    private boolean fingerprintEnabled = false;

    private CustomDialog fingerprintDialog = null;

    /**
     * True when the stored password is non-empty, as worked out in loadState.
     */
    private boolean passwordEnabled = false;

    /********** 方法定义 ***********/
    //初始化控件
    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.kPasswordProtection);

        passwordSwitch = (ImageView) findViewById(R.id.password_switch_imageview);
        passwordModifyLayout = (LinearLayout) findViewById(R.id.password_modify_layout);
        passwordModifyText = (TextView) findViewById(R.id.password_modify_textview);
        passwordModifyArrow = (ImageView) findViewById(R.id.password_modify_imageview);

        fingerprintLayout = (LinearLayout) findViewById(R.id.fingerprint_layout);
        fingerprintText = (TextView) findViewById(R.id.fingerprint_textview);
        fingerprintSwitch = (ImageView) findViewById(R.id.fingerprint_switch_imageview);
    }

    //绑定控件事件
    private void bindListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                PasswordConfigActivity.this.finish();
            }
        });

        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PasswordConfigActivity.this, PasswordEditActivity.class);

                // The switch image is flipped before the editor opens. The image shown after
                // returning comes from onRestart, which re-reads the stored password.
                if (!passwordEnabled) {   //密码关闭
                    passwordSwitch.setImageResource(R.mipmap.switch_on_btn);
                    intent.putExtra("password_mode", WifiSecurityConfig.WifiAction.CREATE);
                } else {       //密码开启
                    passwordSwitch.setImageResource(R.mipmap.switch_off_btn);
                    intent.putExtra("password_mode", WifiSecurityConfig.WifiAction.CLEAR);
                }
                startActivity(intent);
            }
        });

        // Disabled by refreshViews when no password is set, so this opens the editor in MODIFY
        // mode only while protection is on.
        passwordModifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到密码修改界面
                Intent intent = new Intent();
                intent.setClass(PasswordConfigActivity.this, PasswordEditActivity.class);
                intent.putExtra("password_mode", WifiSecurityConfig.WifiAction.MODIFY);
                startActivity(intent);
            }
        });

        fingerprintSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning fingerprint off always succeeds. Turning it on needs at least one
                // enrolled fingerprint; otherwise a dialog explains this and the flag stays false.
                if (fingerprintEnabled) {
                    SystemConfig.getInstance().setFingerPrint(false);
                    fingerprintEnabled = false;
                } else {
                    if (FingerprintManagerCompat.from(PasswordConfigActivity.this).hasEnrolledFingerprints()) {
                        SystemConfig.getInstance().setFingerPrint(true);
                        fingerprintEnabled = true;
                    } else {
                        CustomDialog.Builder dialog = new CustomDialog.Builder(PasswordConfigActivity.this);
                        dialog.setTitle(R.string.kUseFingerprintTip);
                        dialog.setMessage(R.string.kUseFingerprintTipDetail);
                        dialog.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        fingerprintDialog = dialog.create();
                        fingerprintDialog.show();
                    }
                }

                refreshFingerprintSwitch();
            }
        });
    }

    /**
     * Shows "on" only when fingerprints are enrolled, a password is set and the flag is true. This
     * means the image can read "off" even while the stored flag is true.
     */
    private void refreshFingerprintSwitch() {
        if (FingerprintManagerCompat.from(this).hasEnrolledFingerprints()
                && passwordEnabled
                && fingerprintEnabled) {
            fingerprintSwitch.setImageResource(R.mipmap.switch_on_btn);
        } else {
            fingerprintSwitch.setImageResource(R.mipmap.switch_off_btn);
        }
    }

    private void loadState() {
        // An empty stored password means protection is off. In that case the stored fingerprint
        // flag is cleared as well, so it cannot stay on without a password.
        passwordEnabled = SystemConfig.getInstance().getPassword().length() != 0;
        if (passwordEnabled) {
            fingerprintEnabled = SystemConfig.getInstance().isFingerPrint();
        } else {
            SystemConfig.getInstance().setFingerPrint(false);
            fingerprintEnabled = false;
        }
    }

    /**
     * With a password, the modify row and the fingerprint row are enabled and use the normal text
     * colour. Without one, both are disabled, shown in light grey, and given the disabled arrow
     * icon.
     */
    private void refreshViews() {
        if (passwordEnabled) { //密码开关
            passwordSwitch.setImageResource(R.mipmap.switch_on_btn);
            passwordModifyLayout.setEnabled(true);
            passwordModifyText.setTextColor(getResources().getColor(R.color.splite_text_color));
            passwordModifyArrow.setImageResource(R.mipmap.list_put_away);
            fingerprintLayout.setEnabled(true);
            fingerprintSwitch.setEnabled(true);
            fingerprintText.setTextColor(getResources().getColor(R.color.splite_text_color));
        } else {
            passwordSwitch.setImageResource(R.mipmap.switch_off_btn);
            passwordModifyLayout.setEnabled(false);
            passwordModifyText.setTextColor(Color.LTGRAY);
            passwordModifyArrow.setImageResource(R.mipmap.list_put_away_dis);
            fingerprintLayout.setEnabled(false);
            fingerprintSwitch.setEnabled(false);
            fingerprintText.setTextColor(Color.LTGRAY);
        }
        refreshFingerprintSwitch();
    }

    /********** 重载方法 ***********/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置界面布局
        setContentView(R.layout.password_config_layout);

        //初始化控件
        initViews();

        // State must be loaded before refreshViews reads passwordEnabled and fingerprintEnabled.
        loadState();
        refreshViews();

        //绑定控件事件
        bindListeners();
    }

    /**
     * Runs when coming back from PasswordEditActivity, so the switches show the password state
     * that was just saved.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadState();
        refreshViews();
    }
}
