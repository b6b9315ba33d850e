/*
 * Builds a delete confirmation dialog whose title is the prompt string and whose message is the
 * delete text followed by "?". Only the confirm button acts, by calling the callback's
 * onDataChanged; the cancel listener does nothing itself.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.content.Context;
import android.content.DialogInterface;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.CustomDialog;

public class ImageDialogFactory {
    public static CustomDialog createDeleteConfirmDialog(Context context, final ImageCallback callback) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.kPrompt));
        builder.setMessage(context.getResources().getString(R.string.kConformDelete) + "?");
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onDataChanged();
            }
        });
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The dialog is returned unshown; callers show it when needed.
        CustomDialog dialog = builder.create();
        return dialog;
    }
}
