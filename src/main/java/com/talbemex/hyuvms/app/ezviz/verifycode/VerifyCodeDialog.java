/*
 * Builds the non-cancelable dialog that asks for a device verify code. Confirm hashes the trimmed
 * input twice with MD5 and compares the result with the device's display name. On a match it
 * stores the plain code as the device password, removes the device from TaskManager and calls
 * onVerified. On a mismatch it shows an error dialog whose confirm button opens a fresh verify
 * dialog with the same listener and device. Cancel hides the keyboard and calls onCancelled. The
 * listener is therefore called only on success or cancel, never on a wrong entry.
 */
package com.talbemex.hyuvms.app.ezviz.verifycode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.videogo.util.MD5Util;

/**
 * 验证码输入对话框
 */
public class VerifyCodeDialog {

    /**
     * 验证码输入对话框监听器
     */
    public interface VerifyListener {
        public void onVerified(Device device);

        public void onCancelled(Device device);
    }


    /**
     * 创建验证码输入对话框
     */
    public static Dialog createVerifyCodeDialog(final Activity activity, final VerifyListener listener,
                                                final Device device) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(device.getName());
        View view = LayoutInflater.from(activity).inflate(R.layout.ezviz_device_verifycode_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.sp7_device_verifycode_et);
        builder.setCustomViewCompat(view);
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard(activity, editText);

                // The do/while(false) lets the success path break out and skip the error dialog
                // below.
                do {
                    String code = editText.getText().toString().trim();
                    // Hashes twice: the MD5 string of the trimmed code is itself passed to MD5
                    // again before the comparison.
                    String deviceVerifyCode = MD5Util.getMD5String(MD5Util.getMD5String(code));
                    // The expected hash is whatever getDisplayName returns. Any difference,
                    // including an empty entry, falls through to the error path.
                    if (device.getDisplayName().equals(deviceVerifyCode)) {
                        device.setPassword(code);
                        TaskManager.getInstance().deleteItem(device);
                        listener.onVerified(device);
                        break;
                    }
                    // The message depends on whether the trimmed input was empty. The retry builds
                    // a new dialog instead of reusing this one.
                    createErrorDialog(activity, new Callback2() {
                        @Override
                        public void run() {
                            createVerifyCodeDialog(activity, listener, device).show();
                        }
                    }, TextUtils.isEmpty(code)).show();

                } while (false);
            }
        });
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard(activity, editText);
                listener.onCancelled(device);
            }
        });
        Dialog dialog = builder.create();
        // Back presses and outside touches cannot dismiss it, so it closes only through a button
        // that invokes the listener. A blocked caller in BlockingVerifier depends on that listener
        // call.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 隐藏键盘
     */
    private static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard only when the input method reports itself active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * A no-argument callback that the error dialog runs on confirm to reopen the verify dialog.
     */
    private interface Callback2 {
        void run();
    }

    /**
     * 创建错误对话框
     */
    private static CustomDialog createErrorDialog(Activity activity, final Callback2 callback, boolean isVerifyCodeEmpty) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(R.string.kPrompt);
        if (isVerifyCodeEmpty) {
            builder.setMessage(R.string.kVerifyCodeNotNull);
        } else {
            builder.setMessage(R.string.kVerifyCodeError);
        }
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.run();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
