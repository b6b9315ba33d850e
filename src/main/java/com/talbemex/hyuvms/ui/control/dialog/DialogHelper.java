/*
 * Static helpers for the app's dialogs and toasts. There are three wait dialogs shown immediately
 * with a progress layout, a delete confirmation built on CustomDialog that passes a long value
 * back to the caller, and a centered short toast. The wait dialogs are returned already showing,
 * so callers only need to dismiss them. The confirmation dialog is returned unshown.
 */
package com.talbemex.hyuvms.ui.control.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.CustomDialog;

public class DialogHelper { 
	
	public static AlertDialog createThemedWaitDialog(Context context, boolean bCanceledOnTouchOutside, boolean bCancelable)
	{
	    // Wrapping the context in the QualityWaitDialog style is the only difference from
	    // createWaitDialog.
	    AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.QualityWaitDialog)).create();
	    dialog.setCanceledOnTouchOutside(bCanceledOnTouchOutside); 
	    dialog.setCancelable(bCancelable);
	    dialog.show();
	    // The layout is set after show, because an AlertDialog installs its own content when first
	    // shown and would replace a view set earlier.
	    dialog.setContentView(R.layout.wait_dialog);
	    return dialog;
	}  
	
	public static AlertDialog createWaitDialog(Context context, boolean bCanceledOnTouchOutside, boolean bCancelable)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(bCanceledOnTouchOutside); 
		dialog.setCancelable(bCancelable);
		dialog.show();
		dialog.setContentView(R.layout.wait_dialog);
		return dialog;
	}

	public static AlertDialog createSmallWaitDialog(Context context, boolean bCanceledOnTouchOutside, boolean bCancelable)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(bCanceledOnTouchOutside); 
		dialog.setCancelable(bCancelable);
		dialog.show();
		// Same as createWaitDialog, but with the smaller wait layout.
		dialog.setContentView(R.layout.wait_dialog_small);
		return dialog;
	}
	
	public interface ConfirmAction {
		void onConfirm(long param);
	}
	
	public static Dialog createDeleteConfirmDialog(final ConfirmAction action, Context context, String message, final long param) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.kPrompt);
		// The message is the localized delete text, a space, the caller's text and a question
		// mark; for example, message "Camera 1" gives the delete text followed by " Camera 1?".
		builder.setMessage(context.getResources().getString(R.string.kConformDelete) + " " + message + "?");
		builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// param is captured when the dialog is built, so the callback receives that same
				// value no matter when the user confirms.
				action.onConfirm(param);
			}
		});

		builder.setNegativeButton(R.string.kCancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}

	public static void showToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showMessage(Context context, String message) {
		showToast(context, message);
	}
	
}
