/*
 * Shows the signed-in cloud account and lets the user switch accounts or sign out. onCreate finds
 * the views, fills in the account name and then wires the clicks. The name comes from the cached
 * value on EzvizAccountBusiness when there is one. Otherwise an AsyncTask fetches the full user
 * record off the main thread and fills four fields. Signing out runs save, disconnect and message
 * clearing on a worker thread, then goes back through the handler to close the wait dialog, return
 * result code 2 and disable the account before finishing.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizUserInfo;
import com.talbemex.hyuvms.manager.impl.CloudMessageManagerImpl;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;
import hik.pm.gaia.error.base.ErrorDispatcher;

public class EZVIZAccountMgrActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created with the activity on the main thread, so every runnable posted to it runs on the UI
     * thread, where views and dialogs may be touched.
     */
    private Handler handler = new Handler();

    private TextView accountTextView;
    private TextView nickNameTextView;
    private TextView areaIdTextView;
    private TextView avatarUrlTextView;
    private RelativeLayout changeAccountLayout;
    private LinearLayout logoutLayout;

    /**
     * The cached path fills only the account name; the nickname, area and avatar fields stay empty
     * unless the fallback task runs.
     */
    private void loadAccountName() {
        String name = EzvizAccountBusiness.getInstance().getName();
        if (!TextUtils.isEmpty(name))
            accountTextView.setText(name);
        else
            new AccountInfoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindListeners() {
        changeAccountLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        // leftButton, rightButton and titleView come from BaseActivity; the ids of the clickable
        // views are matched in onClick.
        leftButton.setOnClickListener(this);
    }

    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.GONE);
        titleView.setText(R.string.kAccountManage);
        accountTextView = (TextView) findViewById(R.id.tv_ezviz_login_account);
        changeAccountLayout = (RelativeLayout) findViewById(R.id.rl_ezviz_accmgr_change_click);
        logoutLayout = (LinearLayout) findViewById(R.id.ll_ezviz_accmgr_logout);
        areaIdTextView = (TextView) findViewById(R.id.tv_ezviz_login_AreaID);
        nickNameTextView = (TextView) findViewById(R.id.tv_ezviz_login_nick_name);
        avatarUrlTextView = (TextView) findViewById(R.id.tv_ezviz_login_AvatarUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.base_left_button:
            finish();
            break;
        case R.id.rl_ezviz_accmgr_change_click:
            // Switching account hands off to connect and leaves this screen open.
            EzvizAccountBusiness.getInstance().connect();
            break;
        case R.id.ll_ezviz_accmgr_logout:
            new CustomDialog.Builder(EZVIZAccountMgrActivity.this).setTitle(R.string.kPrompt)
                    .setMessage(R.string.kConfirmLogout)
                    .setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Created before the worker thread starts, so it is already showing
                            // while the three blocking calls run.
                            final AlertDialog waitDialog = DialogHelper.createWaitDialog(EZVIZAccountMgrActivity.this, false, false);
                            new Thread(new Runnable() {
                                public void run() {
                                    // All three calls run on this worker thread; the UI is changed
                                    // only afterwards, inside the runnable posted to the handler.
                                    EzvizAccountBusiness.getInstance().save();
                                    EzvizAccountBusiness.getInstance().disconnect();
                                    CloudMessageManagerImpl.getInstance().clearEzvizMessages();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            waitDialog.dismiss();
                                            // Result code 2 is what the calling screen receives
                                            // for a completed sign-out, and the account is
                                            // disabled only after the worker's calls have
                                            // returned.
                                            setResult(2);
                                            EzvizAccountBusiness.getInstance().setEnabled(false);
                                            finish();

                                        }
                                    });
                                }
                            }).start();
                        }
                    }).setNegativeButton(R.string.kCancel, null).createAndShow();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ezviz_account_manager);

        initViews();
        loadAccountName();
        bindListeners();
    }

    /**
     * Raw AsyncTask: doInBackground returns loadAccountInfo's Boolean boxed as an Object, and
     * onPostExecute casts it back, so the two methods must keep using the same type.
     */
    private class AccountInfoLoadTask extends AsyncTask {

        private String errorMessage;
        private EzvizUserInfo accountInfo;

        /**
         * Runs on the background thread. A null record means failure, and the message is
         * translated from ErrorDispatcher's last error straight after the failed call so that it
         * describes this call.
         */
        protected Boolean loadAccountInfo(Object... params) {
            accountInfo = EzvizAccountBusiness.getInstance().getDeviceState();
            if (accountInfo != null) {
                return true;
            } else {
                errorMessage = ErrorTranslator.getInstance().getErrorMessage(ErrorDispatcher.getLastError());
                return false;
            }
        }

        /**
         * Runs on the UI thread through onPostExecute. On success it fills the four views from
         * accountInfo; otherwise it shows errorMessage in a short centered toast.
         */
        protected void showResult(Boolean success) {
            if (success) {
                accountTextView.setText(accountInfo.getUsername());
                nickNameTextView.setText(accountInfo.getNickname());
                areaIdTextView.setText(accountInfo.getAreaDomain());
                avatarUrlTextView.setText(accountInfo.getAvatarUrl());
            } else {
                ToastUtil.makeCenteredToast(EZVIZAccountMgrActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadAccountInfo(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((Boolean)result);
        }
    }
}
