/*
 * Base task for verification: it stores the inputs, runs checkInput on a background thread and
 * hands the Boolean to onResult on the main thread. Subclasses override checkInput and onResult;
 * as shown, checkInput returns true and onResult does nothing.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.content.Context;
import android.os.AsyncTask;

public class VerifyAsyncTask extends AsyncTask<Void, Void, Boolean>{
    private Context context;
    private String loginName;
    private String loginPassword;
    private String areaCode;
    private String verifyCode;
    private boolean smsMode;

    /**
     * Read by subclasses such as SubmitVerifyTask as the activity result on failure; it stays 0
     * unless a subclass sets it.
     */
    protected int resultCode = 0;

    public VerifyAsyncTask(Context context, String loginName, String loginPassword, String areaCode, String verifyCode, boolean smsMode){
        this.context = context;
        this.loginName = loginName;
        this.loginPassword = loginPassword;
        this.areaCode = areaCode;
        this.verifyCode = verifyCode;
        this.smsMode = smsMode;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return checkInput(params);
    }

    protected Boolean checkInput(Void... params){
        return true;
    }

    @Override
    protected void onPostExecute(Boolean value) {
        onResult(value);
    }

    protected void onResult(Boolean value){

    }
}
