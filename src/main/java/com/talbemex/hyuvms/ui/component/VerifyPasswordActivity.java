/*
 * Gates a return to the app behind a check. On each start, if SystemConfig enables fingerprint
 * checking and the device has enrolled fingerprints, it shows a custom dialog and starts
 * FingerprintManagerCompat authentication; otherwise it focuses the input field and raises the
 * soft keyboard. Both paths end the same way: after a fingerprint success, or once the typed text
 * equals the session's saved version string, it clears the application's in-background flag,
 * restarts LoadingActivity if it was opened from there, and finishes. The fields authCallback and
 * cancellationSignal hold the current fingerprint session, which onStop cancels along with the
 * dialog and the next onStart rebuilds.
 */
package com.talbemex.hyuvms.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.ui.component.fingerprint.CryptoHelper;
import com.talbemex.hyuvms.ui.control.loading.LoadingActivity;

/**
 * Registers itself as the TextWatcher of the input field, so every edit is checked at once with no
 * submit button.
 */
public class VerifyPasswordActivity extends Activity implements TextWatcher {
    private ClearEditText passwordInput;
    /**
     * Fetched again on every onStart and used by startFingerprintAuth, which therefore must run
     * only after onStart has set it.
     */
    private FingerprintManagerCompat fingerprintManager = null;
    private TextView errorView;
    private TextView enterPasswordView;
    private View dividerView;
    private Dialog fingerprintDialog;
    /**
     * Replaced by a new instance on each fingerprint-path onStart; callbacks compare themselves to
     * this field to tell the live session from stale ones.
     */
    private FingerprintAuthCallback authCallback = null;
    /**
     * Null means no session is running; stopFingerprintAuth cancels it and sets it back to null,
     * and startFingerprintAuth makes a new one only when it is null.
     */
    private CancellationSignal cancellationSignal = null;
    /**
     * Both flags come from the launch intent and are passed on to LoadingActivity on success.
     */
    private boolean isFromLoading = false;
    private boolean isFromNotification = false;

    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher home screen instead of the screen beneath, and
        // finish() removes this one, so pressing back does not reveal what lies under the check.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根据configuration设置方向
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            // The orientation is locked, to sensor landscape or fixed portrait, from a flag read
            // off the application's network state object.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_verify_password);

        // Both read helpers return false when the intent is null or lacks the extra.
        isFromLoading = readLoadingFlag(getIntent());
        isFromNotification = readNotificationFlag(getIntent());

        ImageView left = (ImageView) findViewById(R.id.base_left_button);
        // The shared title bar's side buttons are hidden, leaving no navigation out of this
        // screen.
        left.setVisibility(View.INVISIBLE);
        ImageView right = (ImageView) findViewById(R.id.base_right_button);
        right.setVisibility(View.INVISIBLE);
        TextView textView = (TextView) findViewById(R.id.base_center_title);
        textView.setText(R.string.kEnterPassword);

        passwordInput = (ClearEditText) findViewById(R.id.password);
        passwordInput.addTextChangedListener(this);

        if (isLargeScreen()) {
            // On large or extra-large screens this stops the keyboard from opening its full-screen
            // extract editor; setImeOptions replaces any options the layout set.
            passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("VerifyPasswordActivity", "VerifyPasswordActivity onStart");

        boolean isVerifyFingerPrent = SystemConfig.getInstance().isFingerPrint();
        fingerprintManager = FingerprintManagerCompat.from(this);
        if (isVerifyFingerPrent && fingerprintManager.hasEnrolledFingerprints()) {
            showFingerprintDialog();
            // 如果支持指纹就回调指纹 ，如果会出现错误调，忽略的,去输入密码
            authCallback = new FingerprintAuthCallback();
            // showFingerprintDialog has just called show(), so authentication starts only if the
            // dialog really came up.
            if (fingerprintDialog.isShowing()) {
                startFingerprintAuth();
            }
            // 不支持空纹就直接输入密码
        } else {
            showKeyboardDelayed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A null dialog means the fingerprint path was never taken; otherwise dialog and session
        // are torn down here because each onStart builds a fresh dialog, callback and session.
        if (fingerprintDialog != null) {
            Logger.info("VerifyPasswordActivity", "VerifyPasswordActivity onStop");
            fingerprintDialog.dismiss();
            stopFingerprintAuth();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole text is compared on every keystroke, so success fires the moment it matches
        // exactly; if the saved string is null, String.equals returns false and no input can
        // match.
        if (passwordInput.getText().toString().equals(CustomApplication.getInstance().getSessionInfo().getSavedVersionString())) {
            hideKeyboard();
            CustomApplication.getInstance().setInBackground(false);
            // Only a launch from LoadingActivity restarts it with IS_FROM_VERIFY set; otherwise
            // finish() alone returns to the activity beneath.
            if (isFromLoading) {
                Intent intent = new Intent(VerifyPasswordActivity.this, LoadingActivity.class);
                intent.putExtra("IS_FROM_VERIFY", true);
                intent.putExtra("is_from_notification", isFromNotification);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private boolean readLoadingFlag(Intent intent) {
        boolean ret = false;
        if (intent != null) {
            ret = intent.getBooleanExtra("IS_FROM_LOADING", false);
        }
        return ret;
    }

    private boolean readNotificationFlag(Intent intent) {
        boolean ret = false;
        if (intent != null) {
            ret = intent.getBooleanExtra("is_from_notification", false);
        }
        return ret;
    }

    private void hideKeyboard() {
        InputMethodManager m = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        if (null != m) {
            m.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
    }

    private boolean isLargeScreen() {
        // The mask keeps only the size bits; the size constants rise from small to extra-large, so
        // LARGE and XLARGE both pass.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void showKeyboardDelayed() {
        // The focus request and showSoftInput run 200 ms later from the field's message queue,
        // after the onStart or dialog click that asked for them has returned.
        passwordInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                passwordInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.showSoftInput(passwordInput, 0);
                }
            }
        }, 200);
    }

    // 启动指纹
    private void startFingerprintAuth() {
        try {
            // A new CryptoHelper is built per attempt; if it or authenticate throws, only a toast
            // appears and the dialog stays up with no authentication running.
            CryptoHelper cryptoHelper = new CryptoHelper();
            if (cancellationSignal == null) {
                cancellationSignal = new CancellationSignal();
            }
            // Flags 0 and a null handler are passed, with authCallback receiving every result.
            fingerprintManager.authenticate(cryptoHelper.getCryptoObject(), 0, cancellationSignal, authCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.kCheckTouchIDFailed, Toast.LENGTH_SHORT).show();
        }
    }

    // 停止指纹
    private void stopFingerprintAuth() {
        // Calling it twice is harmless, because the second call finds the field null.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    // 1-4: hardware unavailable, unable to process, timeout, no space; 5: canceled; 7: lockout
    private void handleAuthError(int errMsgId) {
        // For example, code 3 shows kCheckTouchIDFailed and reveals the password option, code 5
        // only ends the session without any message, and unlisted codes are ignored.
        switch (errMsgId) {
            case 1:
            case 2:
            case 3:
            case 4:
                showError(R.string.kCheckTouchIDFailed);
                break;
            case 5:
                stopFingerprintAuth();
                break;
            case 7:
                showError(R.string.kTouchIDLockoutWarning);
                break;
            default:
                break;
        }

    }

    /**
     * An inner class, so it reads and changes the activity's fields (dialog, signal, flags)
     * directly.
     */
    private class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            Logger.info("VerifyPasswordActivity", "VerifyPasswordActivity AuthenticationCallback onAuthenticationError:" + errMsgId);
            // Errors from a session that a later onStart replaced do not touch the current session.
            if (this == authCallback) {
                handleAuthError(errMsgId);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            Logger.info("VerifyPasswordActivity", "VerifyPasswordActivity AuthenticationCallback onAuthenticationFailed");
            // A finger that is not recognised does not end the session: the user may retry, and
            // the password option becomes visible.
            showError(R.string.kCheckTouchIDFailed);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            Logger.info("VerifyPasswordActivity", "VerifyPasswordActivity AuthenticationCallback onAuthenticationHelp");
            // Help messages show the same failure text rather than helpString.
            showError(R.string.kCheckTouchIDFailed);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            Logger.info("VerifyPasswordActivity", "VerifyPasswordActivity AuthenticationCallback onAuthenticationSucceeded");
            // 验证通过后，直接跳转
            fingerprintDialog.dismiss();
            // The session has completed, so the signal is dropped without cancel().
            cancellationSignal = null;
            CustomApplication.getInstance().setInBackground(false);
            if (isFromLoading) {
                Intent intent = new Intent(VerifyPasswordActivity.this, LoadingActivity.class);
                intent.putExtra("IS_FROM_VERIFY", true);
                intent.putExtra("is_from_notification", isFromNotification);
                startActivity(intent);
            }
            finish();
        }
    }

    private void showFingerprintDialog() {
        // Inflated with no parent, because the dialog builder receives the view directly.
        View view = LayoutInflater.from(this).inflate(R.layout.fingerprint_dialog_content, null);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLightTheme(true);
        builder.setCustomViewCompat(view);
        fingerprintDialog = builder.createCustomOnly();

        errorView = (TextView) view.findViewById(R.id.fingerprint_error_description);
        errorView.setText(R.string.kInputTouchID);

        enterPasswordView = (TextView) view.findViewById(R.id.fingerprint_enter_password);
        dividerView = view.findViewById(R.id.fingerprint_enter_password_divider);
        TextView cancelView = (TextView) view.findViewById(R.id.fingerprint_cancel_textview);

        // The switch to password entry and its divider stay hidden until showError first reveals
        // them.
        enterPasswordView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);

        // 跳转到输入密码
        enterPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the session as well as closing the dialog, then brings up the keyboard
                // for typing.
                fingerprintDialog.dismiss();
                stopFingerprintAuth();
                showKeyboardDelayed();
            }
        });
        // 取消后跳转到输入密码
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fingerprintDialog.dismiss();
                stopFingerprintAuth();
                showKeyboardDelayed();
            }
        });

        // Shown before returning, so the isShowing check in onStart sees it.
        fingerprintDialog.show();
    }

    private void showError(int errId) {
        // Every error, whatever its code, makes the password option visible.
        enterPasswordView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        if (errorView != null) {
            errorView.setText(errId);
        }
    }

}
