// Stand-in for the cloud account SDK's login page (com.videogo): a plain form that signs in with an account of the cloud data file and broadcasts the SDK's success action.
package com.videogo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videogo.exception.BaseException;
import com.videogo.openapi.CloudData;

public class EzvizWebViewActivity extends Activity {
    public static final String EXTRA_MODE = "com.videogo.main.MODE";
    public static final int MODE_LOGIN = 0;
    public static final int MODE_CHANGE_PASSWORD = 1;
    public static final String ACTION_OAUTH_SUCCESS = "com.videogo.action.OAUTH_SUCCESS_ACTION";

    private EditText userEdit;
    private EditText passwordEdit;
    private EditText newPasswordEdit;
    private TextView messageView;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_LOGIN);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        userEdit = field(form, "Account", InputType.TYPE_CLASS_TEXT);
        passwordEdit = field(form, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (mode == MODE_CHANGE_PASSWORD) {
            newPasswordEdit = field(form, "New password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        Button submit = new Button(this);
        submit.setText(mode == MODE_LOGIN ? "Sign in" : "Change password");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        form.addView(submit);
        messageView = new TextView(this);
        form.addView(messageView);
        setContentView(form);
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(inputType);
        form.addView(edit);
        return edit;
    }

    /** Signs in (or changes the password); on success tells the app as the SDK does and closes the page. */
    void submit() {
        String user = userEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        try {
            if (mode == MODE_CHANGE_PASSWORD) {
                CloudData.get().changePassword(user, password, newPasswordEdit.getText().toString());
            } else {
                CloudData.get().signIn(user, password);
                Intent success = new Intent(ACTION_OAUTH_SUCCESS);
                success.setPackage(getPackageName());
                sendBroadcast(success);
            }
            setResult(RESULT_OK);
            finish();
        } catch (BaseException e) {
            messageView.setText(e.getMessage());
        }
    }
}
