/*
 * Screen for entering a verification code during login. It reads the login name and password from
 * the launching intent and picks SMS or email wording from the last language setting. On confirm
 * it submits the code through SubmitVerifyTask, then sets a result and finishes. CountdownHandler
 * redraws the resend text: gray and disabled while countdown is positive, enabled otherwise.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

public class EZVIZVerifySMSActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    private EditText verifyCodeEdit;
    private TextView timerView;
    private TextView titleView3;

    private Button confirmButton;

    /**
     * Value shown in the resend text; any value above zero keeps that text disabled.
     */
    private int countdown;

    private String verifyCode;
    /**
     * Guards submitVerifyCode: while false, confirm shows only the get-code failure toast and
     * nothing is sent.
     */
    private boolean codeRequested;

    private String loginName;
    private String loginPassword;

    /**
     * leftButton, rightButton and titleView are inherited fields, so this runs after
     * setContentView in onCreate.
     */
    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.GONE);
        titleView.setText(R.string.kSMSVerifyCode);

        verifyCodeEdit = (EditText) findViewById(R.id.devicemanager_sms_verify_edittext);
        timerView = (TextView) findViewById(R.id.sms_verify_timer);

        titleView3 = (TextView) findViewById(R.id.sms_verify_title_textview);

        confirmButton = (Button) findViewById(R.id.sms_verify_code_confirm_btn);
    }

    private void initData() {
        confirmButton.setText(R.string.kDone);
        context = this;

        // A Chinese last language selects SMS wording, otherwise email wording; the same flag is
        // passed as smsMode on submit.
        if (SystemConfig.getInstance().isLastLanguageChinese()) {
            verifyCodeEdit.setHint(R.string.kSMSVerifyCode);
            titleView3.setText(R.string.kInputSMSVerifyCodePrompt);
        } else {
            verifyCodeEdit.setHint(R.string.kEmailVerifyCode);
            titleView3.setText(R.string.kInputEmailVerifyCodePrompt);
        }

        verifyCodeEdit.setText("");

        // The credentials arrive as intent extras under these keys; getStringExtra yields null
        // when the caller omitted one.
        loginName = getIntent().getStringExtra("LoginName");
        loginPassword = getIntent().getStringExtra("LoginPassword");
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZVIZVerifySMSActivity.this.finish();
            }
        });

        confirmButton.setOnClickListener(this);
        timerView.setOnClickListener(this);
    }

    /**
     * Trims the input; an empty code shows a toast and sends nothing, and a non-empty code starts
     * a task with an empty area code.
     */
    private void submitVerifyCode() {
        if(codeRequested){
            verifyCode = verifyCodeEdit.getText().toString().trim();

            if(TextUtils.isEmpty(verifyCode)){
                ToastUtil.makeCenteredToast(context, R.string.kVerifyCodeNotNull, Toast.LENGTH_LONG).show();
            }else {
                new SubmitVerifyTask(context, loginName, loginPassword, "", verifyCode, SystemConfig.getInstance().isLastLanguageChinese()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }else {
            ToastUtil.makeCenteredToast(context, R.string.kGetVerifyCodeFail, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sms_verify_code_confirm_btn:
                submitVerifyCode();
                break;

            default:
                break;
        }
    }

    /**
     * Layout, then views, then data, then listeners: initData and bindListeners use the views that
     * initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sms_verify_code_layout);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Wraps VerifyAsyncTask with a wait dialog that is created in onPreExecute and dismissed in
     * onResult.
     */
    public class SubmitVerifyTask extends VerifyAsyncTask {
        private AlertDialog progressDialog = null;
        private Context context2;

        public SubmitVerifyTask(Context context, String loginName, String loginPassword, String areaCode, String verifyCode, boolean smsMode) {
            super(context, loginName, loginPassword, areaCode, verifyCode, smsMode);
            context2 = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.createWaitDialog(EZVIZVerifySMSActivity.this, false, false);
        }

        /**
         * A false result sets the activity result to resultCode from VerifyAsyncTask and a true
         * result sets 0; in either case the activity finishes.
         */
        @Override
        protected void onResult(Boolean value) {
            progressDialog.dismiss();
            if(!value){
                EZVIZVerifySMSActivity.this.setResult(resultCode);

            }else {
                EZVIZVerifySMSActivity.this.setResult(0);
            }
            EZVIZVerifySMSActivity.this.finish();
        }
    }

    private Handler timerHandler = new CountdownHandler();
    public class CountdownHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled. Example: with countdown 5 the text reads the get-again
            // prompt followed by (5), gray and disabled; with 0 it shows the prompt alone in the
            // free-registration colour and is enabled.
            switch (msg.what){
                case 1:
                    String getCodeAgain = EZVIZVerifySMSActivity.this.context.getResources().getString(R.string.kGetVerifyCodeAgain);
                    if(countdown > 0){
                        timerView.setTextColor(Color.GRAY);
                        timerView.setEnabled(false);
                        timerView.setText(String.format("%s(%d)", getCodeAgain, countdown));
                    }else {
                        timerView.setTextColor(context.getResources().getColor(R.color.free_registration_text_color));
                        timerView.setEnabled(true);
                        timerView.setText(getCodeAgain);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
