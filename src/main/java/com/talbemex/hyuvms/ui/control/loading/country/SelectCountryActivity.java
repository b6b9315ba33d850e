/*
 * Lets the user choose a service area and then finishes startup. The chosen code and sub code live
 * in countryValue and countryEzvizValue. With a network, they change through the result of
 * SelectCountryListActivity. Without one, they change through the CountryPickerView popup.
 * updateCountry shows the choice and enables Enter only for a positive code. Enter runs
 * SaveCountryTask, which sends both values to CloudAddressManager off the UI thread. Afterwards it
 * calls LoadingFinisher and, when the account menu is enabled, initializes the global SDK.
 */
package com.talbemex.hyuvms.ui.control.loading.country;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.ActivityStack;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.init.GlobalSdkInit;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.ui.component.VerifyPasswordActivity;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.loading.LoadingFinisher;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryGroup;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryItem;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryRegistry;
import com.talbemex.hyuvms.ui.control.main.MenuType;

public class SelectCountryActivity extends Activity {
    private FrameLayout serviceAreaLayout = null;
    private TextView serviceAreaTextView = null;
    private Button enterButton = null;
    private ViewGroup rootView = null;
    /**
     * These stay 0 until updateCountry runs. They are passed to the list screen and the picker as
     * the current selection.
     */
    private int countryValue;
    private int countryEzvizValue;
    private CountryPickerView countryPicker = null;
    private boolean fromNotification = false;

    private void initViews() {
        serviceAreaLayout = (FrameLayout) findViewById(R.id.service_area_layout);
        serviceAreaTextView = (TextView) findViewById(R.id.service_area_textview);
        enterButton = (Button) findViewById(R.id.enter_btn);
        // Needs rootView, which onCreate sets before calling initViews.
        countryPicker = new CountryPickerView(SelectCountryActivity.this, rootView);
    }

    /**
     * The group is found by country code, then the item inside that group by sub code and code.
     * The label reads "item name,group name". For example, a returned code of 5 enables Enter,
     * while the -1 fallback from onActivityResult disables it.
     */
    private void updateCountry(int newCountryValue, int newCountryEzvizValue) {
        countryValue = newCountryValue;
        countryEzvizValue = newCountryEzvizValue;
        CountryGroup group = CountryRegistry.getInstance().findGroupByCountryCode(countryValue);
        CountryItem item = CountryRegistry.getInstance().findCountryBySubCode(group, countryEzvizValue, countryValue);
        String areaStr = String.format("%s,%s", item.getName(), group.getDisplayName(SelectCountryActivity.this));
        serviceAreaTextView.setText(areaStr);
        if (0 < countryValue)
            enterButton.setEnabled(true);
        else
            enterButton.setEnabled(false);
    }

    /**
     * Reads the flag only when an intent exists, otherwise false.
     */
    private boolean isFromNotification(Intent intent) {
        boolean isFromNotification = false;

        if (null != intent) {
            isFromNotification = intent.getBooleanExtra("is_from_notification", false);
        }

        return isFromNotification;
    }

    private void setListeners() {
        // 选择服务区的监听器
        serviceAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, the full list screen opens with request code 3. Offline, the local popup
                // picker is used with the current values.
                boolean isNetAvailable = CustomApplication.getInstance().getNetworkState().isAvailable();
                if (isNetAvailable) {
                    Intent intent = new Intent();
                    intent.putExtra("country_value", countryValue);
                    intent.putExtra("country_ezviz_value", countryEzvizValue);
                    intent.setClass(SelectCountryActivity.this, SelectCountryListActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    countryPicker.showPopup(countryValue, countryEzvizValue);
                }
            }
        });

        // 进入app按钮的监听器
        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs on the shared thread pool rather than AsyncTask's default serial executor.
                new SaveCountryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        countryPicker.setListener(new CountryPickerView.CountrySelectListener() {
            @Override
            public void onRegionConfirmed() {
            }

            // Follows the same finishing steps as SaveCountryTask.onPostExecute, without its
            // CloudAddressManager calls.
            @Override
            public void onCountryChanged() {
                LoadingFinisher.getInstance().finishLoading(SelectCountryActivity.this, fromNotification);
                if(MenuType.MENU_ACCOUNT.isEnabled())
                {
                    new GlobalSdkInit().initGlobalSdk();
                }
            }

            @Override
            public void onCountrySelected(int country, int subCode) {
                // Only updates the shown area and the Enter button.
                updateCountry(country, subCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            if (3 == requestCode) {
                // -1 is used when an extra is missing, and updateCountry then disables Enter.
                int newCountryValue = data.getIntExtra("new_country_value", -1);
                int newCountryEzvizValue = data.getIntExtra("new_country_ezviz_value", -1);
                updateCountry(newCountryValue, newCountryEzvizValue);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.config_country_selected_activity, null);
        setContentView(rootView);
        // Landscape that follows the sensor when the network is available, portrait otherwise.
        boolean isNetAvailable = CustomApplication.getInstance().getNetworkState().isAvailable();
        if (isNetAvailable) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Read before setListeners, whose handlers pass this flag on.
        fromNotification = isFromNotification(getIntent());
        initViews();
        setListeners();
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Unlike NewFeatureActivity, a back press here always clears the initialized flag.
            CustomApplication.getInstance().getSessionInfo().setInitialized(false);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If CustomApplication reports the app is in the background, password verification is
        // shown over this screen.
        if (CustomApplication.getInstance().isInBackground()) {
            startActivity(new Intent(this, VerifyPasswordActivity.class));
        }
    }

    /**
     * Saves the chosen values off the UI thread behind a wait dialog, then continues startup on
     * the UI thread.
     */
    private class SaveCountryTask extends AsyncTask<Void, Void, Void> {
        private AlertDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the background work, and dismissed in onPostExecute.
            progressDialog = DialogHelper.createWaitDialog(SelectCountryActivity.this, false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both values are read from the activity fields when the task runs, so a later change
            // before that point would be picked up.
            CloudAddressManager.getInstance().setVolume(countryValue);
            CloudAddressManager.getInstance().seekTo(countryEzvizValue);

            /** 如果在播放则停止播放 */
            if (CloudAddressManager.getInstance().isPlaying())
                LocalDeviceBusiness.getInstance().stopMonitor();

            return null;
        }

        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // finishLoading finishes this activity, but the SDK initialization below still runs in
            // this call.
            LoadingFinisher.getInstance().finishLoading(SelectCountryActivity.this, fromNotification);
            if(MenuType.MENU_ACCOUNT.isEnabled())
            {
                new GlobalSdkInit().initGlobalSdk();
            }
        }
    }
}
