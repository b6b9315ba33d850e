/*
 * Base activity that holds its content behind a password dialog. onCreate sets the orientation,
 * registers with ActivityStack, builds the password and wrong-password dialogs, and then makes
 * both dialogs consume the back key; both dialogs must exist before disableBackKey runs.
 * Confirming a non-empty entry equal to the session's saved string calls onToggled(true). A wrong
 * or empty entry clears the field and shows the wrong-password dialog, whose confirm button
 * reopens the password dialog, and this repeats until the entry matches or the user cancels, which
 * finishes the activity. Subclasses decide when to show passwordDialog.
 */
package com.talbemex.hyuvms.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.ActivityStack;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.util.Logger;

/**
 * need to check secret password
 */
public abstract class PermissionActivity extends Activity implements
        OnStateChangeListener
{
    /**
     * Set in buildPasswordDialog and read when the confirm button is clicked.
     */
    private EditText passwordEdit;

    /**
     * Protected so subclasses can show it; it is null until onCreate has run.
     */
    protected CustomDialog passwordDialog;

    /**
     * A single dialog whose message is replaced on each failed attempt.
     */
    protected CustomDialog wrongPasswordDialog;

    /**
     * for inputting password
     */
    private void buildPasswordDialog()
    {
        // get LayoutInflater object
        LayoutInflater inflater = LayoutInflater.from(this);
        // inflate XML layout file, and instantiate a view object
        View textEntryView = inflater.inflate(
                R.layout.alert_dialog_text_entry, null);
        passwordEdit = (EditText) textEntryView.findViewById(R.id.password_edit);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.kEnterPassword);
        builder.setCustomViewCompat(textEntryView);
        builder.setPositiveButton(R.string.kConfirm,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The entry is compared with the session's getSavedVersionString value.
                        String inputPassWord = passwordEdit.getText().toString();
                        String password =
                                CustomApplication.getInstance()
                                        .getSessionInfo()
                                        .getSavedVersionString();
                        // An empty entry never passes, even when the stored string is also empty.
                        if (inputPassWord != null && !inputPassWord.equals("")
                                && inputPassWord.equals(password))
                        {
                            // toggleSoftInput flips the keyboard's current state rather than
                            // forcing it closed.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            // onToggled comes from OnStateChangeListener and is implemented by the
                            // subclass.
                            onToggled(true);
                        }
                        else
                        {
                            // clear the input
                            passwordEdit.setText("");
                            // A non-empty wrong entry gets the wrong-password text, and an empty
                            // entry gets the empty-password text.
                            String msg;
                            if (inputPassWord != null
                                    && !inputPassWord.equals(""))
                            {
                                msg = CustomApplication.getInstance()
                                        .getResources()
                                        .getString(R.string.kErrorApplicationPasswordWrong);
                            }
                            else
                            {
                                msg = CustomApplication.getInstance()
                                        .getResources()
                                        .getString(R.string.kErrorApplicationPasswordNull);
                            }
                            // wrongPasswordDialog is built after this dialog, but it is only read
                            // at click time, when onCreate has already created it.
                            wrongPasswordDialog.setMessage(msg);
                            wrongPasswordDialog.show();
                        }
                    }
                });
        builder.setNegativeButton(R.string.kCancel,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancelling leaves the activity rather than showing its content.
                        finish();
                    }
                });
        builder.setCancelable2(false);
        passwordDialog = builder.create();
    }

    /**
     * prompt that password is wrong
     */
    private void buildWrongPasswordDialog()
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.kPrompt);
        builder.setMessage(R.string.kErrorApplicationPasswordWrong);
        builder.setPositiveButton(R.string.kConfirm,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Sends the user back to the password dialog after the error is
                        // acknowledged.
                        passwordDialog.show();
                    }
                });
        wrongPasswordDialog = builder.create();
    }

    /**
     * disable back key
     */
    private void disableBackKey()
    {
        // Returning true for KEYCODE_BACK consumes both its down and up events, so back cannot
        // dismiss either dialog; other keys return false and are handled normally.
        passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {
                return KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
        wrongPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {
                return KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Uses the application's getNetworkState().isLandscape() flag; sensor landscape allows
        // either landscape direction.
        if (CustomApplication.getInstance().getNetworkState().isLandscape())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Paired with removeActivity in onDestroy.
        ActivityStack.getInstance().addActivity(this);
        // The order is required because disableBackKey sets listeners on both dialogs.
        buildPasswordDialog();
        buildWrongPasswordDialog();
        disableBackKey();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Marks the session as not in the foreground each time the activity pauses.
        Logger.log("CustomLog","setProcessRunning false onPause");
        CustomApplication.getInstance().getSessionInfo()
                .setForeground(false);
    }
}
