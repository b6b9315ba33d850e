/*
 * Shows centered toasts through one shared static Toast, so repeated messages replace each other's
 * text instead of queuing. The showToast methods create it on first use and afterwards only update
 * its text and duration. makeCenteredToast always builds a new toast, stores it in the shared
 * field, and returns it without showing it.
 */
package com.talbemex.hyuvms.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.talbemex.hyuvms.util.Logger;

public class ToastUtil {
	/**
	 * Shared by every method; it holds whichever toast was made or shown last.
	 */
	static Toast toast;

	@SuppressLint("ShowToast")
	public static Toast makeCenteredToast(Context context, int resId,
			int duration) {
		toast = Toast.makeText(context.getApplicationContext(), resId, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	@SuppressLint("ShowToast")
	public static Toast makeCenteredToast(Context context, CharSequence text,
			int duration) {
		toast = Toast.makeText(context.getApplicationContext(), text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	public static void showToast(Context context, String text, int duration) {
		// The context is used only when the shared toast is first created; its application
		// context is what the static field then holds on to.
		if (toast == null) {
			Logger.log("CustomLog", "CustomLog makeText");
			toast = Toast.makeText(context.getApplicationContext(), text, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			Logger.log("CustomLog", "CustomLog setText");
			toast.setText(text);
			toast.setDuration(duration);
		}

		toast.show();
	}

	public static void showToast(Context context, int resId, int duration) {
		if (toast == null) {
			Logger.log("CustomLog", "CustomLog makeText");
			toast = Toast.makeText(context.getApplicationContext(), resId, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			Logger.log("CustomLog", "CustomLog setText");
			toast.setText(resId);
			toast.setDuration(duration);
		}

		toast.show();
	}

	public static void showToastAutoCancel(Context context, String text,
			final int duration) {
		if (toast == null) {
			Logger.log("CustomLog", "CustomLog makeText");
			toast = Toast.makeText(context.getApplicationContext(), text, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			Logger.log("CustomLog", "CustomLog setText");
			toast.setText(text);
			toast.setDuration(duration);
		}

		toast.show();

		// Handler() binds to the calling thread's Looper, so this must be called from a looper
		// thread. duration doubles as the delay in milliseconds, and the cancel hits whatever
		// toast the shared field holds at that moment.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 移除toast消息
				if (toast != null)
					toast.cancel();
			}
		}, duration);
	}
}
