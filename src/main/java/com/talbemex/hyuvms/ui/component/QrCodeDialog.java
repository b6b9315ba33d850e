/*
 * Builds a dialog from the qr_code_dialog layout that wraps a custom view with up to two buttons.
 * It follows the same create() steps as CustomDialog but sizes everything WRAP_CONTENT and does
 * not restyle the custom view. The Builder has no setters for title, message, theme, cancel flags
 * or dismiss listener. So create() always hides the title, places the custom view whenever one was
 * given, and leaves the dialog non-cancelable by the back key or an outside touch. Either button
 * runs its listener, if any, and then cancels the dialog; getPositiveButton lets callers adjust
 * that button after creation.
 */
package com.talbemex.hyuvms.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;

public class QrCodeDialog extends Dialog {
	// 对话框view
	private View contentView;
	// 对话框标题view
	private TextView titleView;
	// 对话框内容view
	private TextView messageView;
	/**
	 * Holds the message view until create() replaces its children with the custom view.
	 */
	private LinearLayout contentLayout;
	// 确定按钮
	private Button positiveButton;
	// 取消按钮
	private Button negativeButton;
	// 按钮layout
	private LinearLayout buttonLayout, dividerLayout;
	// 对话框主题
	private int theme = R.style.CustomDialogLightTheme;
	// 是否可用back键取消
	private boolean cancelable = false;
	// 点击对话框以外的空间是否取消对话框
	private boolean canceledOnTouchOutside = false;

	public QrCodeDialog(Context context, int theme) {
		super(context, theme);
		initViews(context);
	}

	/**
	 * 对话框框架view
	 * */
	private void initViews(Context context) {
		// Inflated without a parent, so create() provides WRAP_CONTENT params for both dimensions.
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.qr_code_dialog, null);
		titleView = (TextView) contentView.findViewById(R.id.dialog_title);
		contentLayout = (LinearLayout) contentView
				.findViewById(R.id.dialog_content);
		messageView = (TextView) contentView.findViewById(R.id.dialog_message);
		positiveButton = (Button) contentView
				.findViewById(R.id.dialog_positive_btn);
		negativeButton = (Button) contentView
				.findViewById(R.id.dialog_negative_btn);
		buttonLayout = (LinearLayout) contentView
				.findViewById(R.id.dialog_button_layout);
		dividerLayout = (LinearLayout) contentView
				.findViewById(R.id.dialog_divider_layout);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	/**
	 * Gives callers the button after create(); setting a new click listener on it replaces the one
	 * create() installed.
	 */
	public Button getPositiveButton() {
		return positiveButton;
	}

	public static class Builder {
		private Context context;
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener,
				negativeListener;
		private int theme = R.style.CustomDialogLightTheme;
		private boolean cancelable = false;
		private boolean canceledOnTouchOutside = false;
		private View customView;
		private OnDismissListener dismissListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The text argument is a string resource id resolved at once; a null listener still leaves
		 * a button that only cancels.
		 */
		public Builder setPositiveButton(int positiveText,
										 final DialogInterface.OnClickListener positiveListener) {
			this.positiveText = (String) context.getText(positiveText);
			this.positiveListener = positiveListener;
			return this;
		}

		public Builder setNegativeButton(int negativeText,
										 final DialogInterface.OnClickListener negativeListener) {
			this.negativeText = (String) context.getText(negativeText);
			this.negativeListener = negativeListener;
			return this;
		}

		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}

		public QrCodeDialog create() {
			final QrCodeDialog dialog = new QrCodeDialog(context, theme);
			dialog.addContentView(dialog.contentView, new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.titleView.setText(title);
			// title is never assigned by this Builder, so this branch always hides the title row.
			if (title == null || title.trim().length() == 0) {
				dialog.messageView.setGravity(Gravity.CENTER);
				dialog.titleView.setVisibility(View.GONE);
			}
			// A missing positive text hides that button and moves the single-button background to
			// the negative one; the negative branch mirrors this.
			if (positiveText != null) {
				dialog.positiveButton.setText(positiveText);
				if (positiveListener != null)
					dialog.positiveButton
							.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									dialog.cancel();
								}
							});
				else
					dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
			} else {
				dialog.positiveButton.setVisibility(View.GONE);
				dialog.negativeButton
						.setBackgroundResource(R.drawable.common_dialog_single_btn_selector);
			}
			if (negativeText != null) {
				dialog.negativeButton.setText(negativeText);
				if (negativeListener != null)
					dialog.negativeButton
							.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
									dialog.cancel();
								}
							});
				else
					dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
			} else {
				dialog.negativeButton.setVisibility(View.GONE);
				dialog.positiveButton
						.setBackgroundResource(R.drawable.common_dialog_single_btn_selector);
			}
			// With neither text set, the button bar and divider disappear and the minimum size
			// drops to zero, leaving only the content.
			if ((negativeText == null
					|| negativeText.trim().length() == 0)
					&& (positiveText == null || positiveText.trim().length() == 0)) {
				dialog.dividerLayout.setVisibility(View.GONE);
				dialog.buttonLayout.setVisibility(View.GONE);
				dialog.contentView.setMinimumHeight(0);
				dialog.contentView.setMinimumWidth(0);
			}
			// message is never assigned by this Builder, so a custom view, when set, always
			// replaces the content children and is added without theme styling.
			if (message != null)
				dialog.messageView.setText(message);
			else if (customView != null) {
				dialog.contentLayout.removeAllViews();
				dialog.contentLayout.addView(customView, new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// These fields keep their initial values (false, false and null), since the Builder
			// has no setters for them.
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setOnDismissListener(dismissListener);
			dialog.setContentView(dialog.contentView);
			return dialog;
		}
	}
}
