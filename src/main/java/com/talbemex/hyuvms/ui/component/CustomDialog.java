/*
 * Builds themed confirm-style dialogs from the common_dialog layout. The Builder collects a title,
 * a message or custom view, button texts and listeners. create() then makes a fresh CustomDialog,
 * hides whatever was left unset, and wires each button to run its listener and then cancel the
 * dialog. The dialog's constructor finds all view fields, which create() then reads directly. A
 * custom view is restyled recursively for the light or dark theme, and a non-null message takes
 * precedence over it. createCustomOnly shows only the custom view, with no title, message or
 * buttons.
 */
package com.talbemex.hyuvms.ui.component;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;

public class CustomDialog extends Dialog {
	// 对话框view
	private View contentView;
	// 对话框标题view
	private TextView titleView;
	/**
	 * Container for the message; create() empties it and puts the custom view here when no message
	 * was set.
	 */
	private LinearLayout contentLayout;
	// 对话框内容view
	private TextView messageView;
	// 确定按钮
	private Button positiveButton;
	// 取消按钮
	private Button negativeButton;
	// 按钮layout
	private LinearLayout buttonLayout;
	/**
	 * Separator above the button bar; it is hidden together with buttonLayout when neither button
	 * has text.
	 */
	private LinearLayout dividerLayout;
	// 对话框主题
	private int theme = R.style.CustomDialogLightTheme;
	// 是否可用back键取消
	private boolean cancelable = false;
	// 点击对话框以外的空间是否取消对话框
	private boolean canceledOnTouchOutside = false;

	/**
	 * Views are inflated and looked up during construction, so the Builder can touch them as soon
	 * as the constructor returns.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		initViews(context);
	}

	/**
	 * 对话框框架view
	 * */
	private void initViews(Context context) {
		// Inflated with a null root, so the root's XML layout params are not applied; create()
		// supplies MATCH_PARENT width and WRAP_CONTENT height when adding it.
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.common_dialog, null);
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
		// Both flags are false here, so a new dialog ignores the back key and outside touches
		// until create() applies the builder's values.
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	/**
	 * Sets text on the message view found at construction, so it can update the dialog after it
	 * has been created.
	 */
	public void setMessage(String msg) {
		messageView.setText(msg);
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
		 * Not chainable. False selects the dark style and true the light one. The choice feeds
		 * both the Dialog theme and the text colors that styleView applies, so call it before
		 * create().
		 */
		public void setLightTheme(boolean bool) {
			if (!bool)
				this.theme = R.style.CustomDialogDarkTheme;
			else
				this.theme = R.style.CustomDialogLightTheme;
		}

		/**
		 * Controls only back-key cancellation; canceledOnTouchOutside has no setter here and stays
		 * false.
		 */
		public Builder setCancelable2(boolean bool) {
			this.cancelable = bool;
			return this;
		}

		public Builder setTitle(int str_id) {
			this.title = (String) context.getText(str_id);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int str_id) {
			this.message = (String) context.getText(str_id);
			return this;
		}

		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}

		/**
		 * Same effect as setCustomView.
		 */
		public Builder setCustomViewCompat(View customView) {
			this.customView = customView;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The int is a string resource id resolved at once through the context; with a null
		 * listener the button still shows and just cancels the dialog.
		 */
		public Builder setPositiveButton(int positiveText,
				final DialogInterface.OnClickListener positiveListener) {
			this.positiveText = (String) context.getText(positiveText);
			this.positiveListener = positiveListener;
			return this;
		}

		public Builder setPositiveButtonKeepOpen(int positiveText,
				final DialogInterface.OnClickListener positiveListener) {
			this.positiveText = (String) context.getText(positiveText);
			this.positiveListener = positiveListener;
			this.keepOpenOnPositive = true;
			return this;
		}

		public Builder setNegativeButton(int negativeText,
				final DialogInterface.OnClickListener negativeListener) {
			this.negativeText = (String) context.getText(negativeText);
			this.negativeListener = negativeListener;
			return this;
		}

		/**
		 * Clears the background of the given view and of every nested ViewGroup, and passes each
		 * child to styleView. The root goes to styleView only when it is not a ViewGroup. Example:
		 * a LinearLayout holding a TextView and a FrameLayout that wraps an EditText gets both
		 * layouts made transparent and both text fields styled.
		 */
		private void styleViews(View view) {
			view.setBackgroundColor(Color.TRANSPARENT);
			// 递归
			if (view instanceof ViewGroup) {
				if (((ViewGroup) view).getChildCount() > 0) {
					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						View tempView = ((ViewGroup) view).getChildAt(i);
						if (tempView instanceof ViewGroup)
							styleViews(tempView);
						styleView(tempView);
					}
				}
			} else {
				styleView(view);
			}
		}

		/**
		 * The checks are not exclusive: EditText and Button extend TextView, so they first get the
		 * TextView color, padding and size, and their later branch overrides the color and, in the
		 * light theme, the background. Padding is 5dp converted to pixels and truncated, e.g. 10px
		 * at density 2.0. The text size comes from a dimension already in pixels, hence
		 * COMPLEX_UNIT_PX.
		 */
		private void styleView(View view) {
			if (view instanceof TextView) {
				TextView tv = (TextView) view;
				if (theme == R.style.CustomDialogDarkTheme) {
					tv.setTextColor(context.getResources().getColor(
							R.color.dialog_dark_text_selector));
				} else {
					tv.setTextColor(context.getResources().getColor(
							R.color.dialog_light_text_selector));
				}
				int padding_in_dp = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
								.getDisplayMetrics());
				tv.setPadding(padding_in_dp, padding_in_dp, padding_in_dp,
						padding_in_dp);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						context.getResources().getDimension(
								R.dimen.common_textsize_small_18sp));
			}
			if (view instanceof EditText) {
				EditText tv = (EditText) view;
				if (theme == R.style.CustomDialogDarkTheme) {
					tv.setTextColor(context.getResources().getColor(
							R.color.dialog_dark_text_selector));
				} else {
					tv.setTextColor(context.getResources().getColor(
							R.color.dialog_light_text_selector));
					// Only the light theme swaps the EditText background; the dark theme keeps the
					// view's own.
					tv.setBackgroundResource(R.drawable.common_dialog_round_corner_edittext_shape);
				}
				int padding_in_dp = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
								.getDisplayMetrics());
				tv.setPadding(padding_in_dp, padding_in_dp, padding_in_dp,
						padding_in_dp);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						context.getResources().getDimension(
								R.dimen.common_textsize_small_18sp));
			}
			if (view instanceof Button) {
				Button tv = (Button) view;
				if (theme == R.style.CustomDialogDarkTheme) {
					tv.setTextColor(context.getResources().getColor(
							R.color.dialog_dark_text_selector));
				} else {
					tv.setTextColor(context.getResources().getColor(
							R.color.dialog_btn_text));
					tv.setBackgroundResource(R.drawable.common_dialog_single_btn_selector);
				}
				int padding_in_dp = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
								.getDisplayMetrics());
				tv.setPadding(padding_in_dp, padding_in_dp, padding_in_dp,
						padding_in_dp);
			}
		}

		/**
		 * 点击确定按钮时是否保持对话框状态。 若保持，则需要在设置的监听器中手动关闭对话框；
		 * 若不保持，则对话框会在执行监听器方法后自动关闭。
		 * */
		private boolean keepOpenOnPositive = false;

		/**
		 * Each call builds a new dialog from the builder's current values, so one builder can
		 * produce several dialogs.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, theme);

			dialog.addContentView(dialog.contentView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			dialog.titleView.setText(title);
			// A null or whitespace-only title hides the title row and centers the message instead.
			if (title == null || title.trim().length() == 0) {
				dialog.messageView.setGravity(Gravity.CENTER);
				dialog.titleView.setVisibility(View.GONE);
			}
			// A missing positive text hides that button and gives the negative button the
			// single-button background; the negative branch below mirrors this.
			if (positiveText != null) {
				dialog.positiveButton.setText(positiveText);
				if (positiveListener != null)
					dialog.positiveButton
							.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									// When keepOpenOnPositive is set, closing the dialog is left
									// to the listener.
									if (!keepOpenOnPositive)
										dialog.cancel();
								}
							});
				else
					dialog.positiveButton
							.setOnClickListener(new View.OnClickListener() {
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
									// The negative button always cancels after its listener,
									// unlike the positive one.
									dialog.cancel();
								}
							});
				else
					dialog.negativeButton
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.cancel();
								}
							});
			} else {
				dialog.negativeButton.setVisibility(View.GONE);
				dialog.positiveButton
						.setBackgroundResource(R.drawable.common_dialog_single_btn_selector);
			}
			// Hides the whole button bar only when both texts are null or blank. Example: a
			// positiveText of two spaces and no negative text leaves the positive button visible
			// with blank text, but this check then hides its container.
			if ((negativeText == null
					|| negativeText.trim().length() == 0)
					&& (positiveText == null || positiveText.trim().length() == 0)) {
				dialog.dividerLayout.setVisibility(View.GONE);
				dialog.buttonLayout.setVisibility(View.GONE);
				dialog.contentView.setMinimumHeight(0);
				dialog.contentView.setMinimumWidth(0);
			}
			// A set message wins. The custom view is used only when no message was given; it then
			// replaces everything inside contentLayout and is restyled for the theme.
			if (message != null)
				dialog.messageView.setText(message);
			else if (customView != null) {
				dialog.contentLayout.removeAllViews();
				dialog.contentLayout.addView(customView, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				styleViews(customView);
			}
			// Applies the builder's flags over the defaults set in initViews; a null dismiss
			// listener simply leaves none installed.
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setOnDismissListener(dismissListener);
			dialog.setContentView(dialog.contentView);
			return dialog;
		}

		/**
		 * Shows only the custom view: the title, message, divider and buttons are hidden, and the
		 * minimum size is zero. Button texts, listeners, custom view styling and cancel flags from
		 * the builder are not applied here. With no custom view, even the content area is hidden.
		 */
		public CustomDialog createCustomOnly() {
			final CustomDialog dialog = new CustomDialog(context, theme);
			dialog.contentView.setMinimumHeight(0);
			dialog.contentView.setMinimumWidth(0);
			dialog.addContentView(dialog.contentView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			dialog.titleView.setVisibility(View.GONE);
			dialog.messageView.setVisibility(View.GONE);
			dialog.buttonLayout.setVisibility(View.GONE);
			dialog.dividerLayout.setVisibility(View.GONE);
			if (customView != null) {
				dialog.contentLayout.removeAllViews();
				dialog.contentLayout.addView(customView, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				dialog.contentLayout.setVisibility(View.GONE);
			}
			return dialog;

		}

		/**
		 * Not chainable; the listener reaches the dialog only through create().
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		public void setOnDismissListener(OnDismissListener onDismissListener) {
			this.dismissListener = onDismissListener;
		}

		/**
		 * As with any Dialog, show() must run on the UI thread with a context that can host a
		 * window.
		 */
		public CustomDialog createAndShow() {
			CustomDialog dialog = this.create();
			dialog.show();
			return dialog;
		}
	}
}
