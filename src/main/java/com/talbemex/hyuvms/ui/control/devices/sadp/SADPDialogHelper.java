/*
 * Builds the CustomDialog prompts that ask for an admin password. showAdminPasswordDialog puts a
 * tip above a masked entry field limited to 16 characters. Its Confirm button hides the keyboard,
 * then either passes non-empty text to PasswordCallback.onPasswordInput or, for empty text, shows
 * a prompt whose Confirm opens a fresh password dialog with the same callback. Its Cancel button
 * clears the field and calls onCancel.
 */
package com.talbemex.hyuvms.ui.control.devices.sadp;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.CustomDialog;

public class SADPDialogHelper {
    /**
     * Each button press calls at most one of these, and onPasswordInput never receives an empty
     * string.
     */
    public interface PasswordCallback {
        void onPasswordInput(String inputText);
        void onCancel();
    }

    /**
     * Package-private and used here only to reopen the password dialog after the empty-password
     * prompt.
     */
    interface PromptCallback {
        void onConfirm();
    }

    public static CustomDialog showAdminPasswordDialog(
            final Context context, final PasswordCallback callback) {
        TextView tipText = new TextView(context);
        tipText.setText(context.getResources().getString(R.string.kInputAdminPasswordHikConnect));

        final EditText passwordEdit = new EditText(context);
        passwordEdit.setHint(R.string.kAdminPasswordPlaceHolder);
        // TYPE_CLASS_TEXT combined with the password variation masks the typed characters.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                 | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        InputFilter filter[] = new InputFilter[1];
        // LengthFilter stops input at 16 characters, whether typed or pasted.
        filter[0] = new InputFilter.LengthFilter(16);
        passwordEdit.setFilters(filter);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(tipText);
        layout.addView(passwordEdit);

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.kPassword);
        builder.setCustomViewCompat(layout);
        builder.setPositiveButton(R.string.kConfirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard(context, passwordEdit);
                        String password = passwordEdit.getText().toString();
                        if (TextUtils.isEmpty(password)) {
                            showPromptDialog(context,
                                    context.getResources().getString(R.string.kErrorDevicePasswordNull),
                                    new PromptCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // Builds a new dialog rather than reshowing the old
                                            // one, so the field starts empty; the cycle repeats
                                            // until the user enters text or cancels.
                                            showAdminPasswordDialog(context, callback);
                                        }
                                    }
                            );
                        } else {
                            callback.onPasswordInput(passwordEdit.getText().toString());
                        }
                    }
                });
        builder.setNegativeButton(R.string.kCancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard(context, passwordEdit);
                        passwordEdit.setText("");
                        callback.onCancel();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();

        // The dialog is returned already showing, so the caller can keep it and dismiss it.
        return dialog;
    }

    private static void hideKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() with no arguments checks whether the input method is active at all; the hide
        // request is sent only in that case.
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Offers only a Confirm button, and the callback runs only when it is pressed.
     */
    private static void showPromptDialog(
            final Context context, final String content, final PromptCallback callback) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.kPrompt);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.kConfirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();
    }
}
