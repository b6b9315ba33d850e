/*
 * Builds a prompt telling the user the device is not activated. Its confirm button opens
 * ActivateDeviceActivity for a result. The dialog can't be dismissed by the back key or an outside
 * touch.
 */
package com.talbemex.hyuvms.ui.control.devices.activatedevice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.CustomDialog;

/**
 * 本类为激活运营密码消息框类，创建激活运营密码消息框
 */
public class ActivateDialogs {
    /**
     * 创建激活运营密码消息框
     */
    public static CustomDialog createConfirmDialog(final Activity activity) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        //点击确定打开激活运营界面
        builder.setTitle(R.string.kPrompt);
        builder.setMessage(R.string.kNotActivateAndActivate);
        // The cancel button is given an empty listener, so pressing it runs no code of its own
        // here.
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openActivateDevice(activity);
            }
        });
        CustomDialog dialog = builder.create();
        // With both set to false, neither back nor a tap outside closes the dialog, so it waits
        // for a button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 打开激活运营密码界面
     */
    private static void openActivateDevice(final Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ActivateDeviceActivity.class);
        // The calling activity's onActivityResult gets request code 1, with RESULT_OK plus
        // activate_status, or RESULT_CANCELED from the back button.
        activity.startActivityForResult(intent, 1);
    }
}
