/*
 * Runs the startup screen. It locks orientation, parses notification extras, and then either asks
 * for storage permission or runs InitTask on a background executor. InitTask sets device status
 * and monitoring, applies the cloud address source and region code, waits for the account's device
 * probe when needed, and keeps the screen up for at least two seconds. onPostExecute then routes
 * to the new-feature guide, the country picker or LoadingFinisher. The session's initialized flag
 * is set as soon as InitTask is queued, so a later entry takes the other branches. The back key is
 * consumed while this screen shows.
 */
package com.talbemex.hyuvms.ui.control.loading;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.constant.DdnsConfig;
import com.talbemex.hyuvms.common.constant.ThemeConfig;
import com.talbemex.hyuvms.app.ConnectivityHelper;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.cloudmessage.CloudMessageParser;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizDeviceBusiness;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.service.DeviceProbe;
import com.talbemex.hyuvms.business.upgrade.UpgradeBusinessImpl;
import com.talbemex.hyuvms.ui.component.VerifyPasswordActivity;
import com.talbemex.hyuvms.ui.control.permission.PhoneStorageePermission;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.loading.country.SelectCountryActivity;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryGroup;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryItem;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryRegistry;

public class LoadingActivity extends Activity {

    /**
     * True when started with IS_FROM_VERIFY; such a start skips the permission request.
     */
    private boolean fromLoading = false;
    /**
     * True when opened from a notification; passed on to whichever screen or LoadingFinisher call
     * comes next.
     */
    private boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Orientation is locked before the content view is set: landscape when isLandscapeOnly is
        // true, portrait otherwise.
        if (CustomApplication.getInstance().getNetworkState().isLandscapeOnly()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        Logger.log("get 黑屏","step03");

        setContentView(R.layout.login_activity);
        Logger.log("get 黑屏","step04");

        fromLoading = isFromVerify(getIntent());
        fromNotification = isFromNotification(getIntent());

        // Parse message from notification broadcast
        if (!ConnectivityHelper.getInstance().hasReceiverFlag(getIntent()) && !fromLoading) {
            // Only intents without the connectivity receiver flag and not from verification are
            // parsed. An is_from_notification extra dispatches with false; otherwise a non-empty
            // NOTIFICATION_ID alone marks the start as from a notification and dispatches with
            // true.
            String notificationId = getIntent().getStringExtra("NOTIFICATION_ID");

            if (isFromNotification(getIntent())) {
                fromNotification = true;
                CloudMessageParser.getInstance().dispatch(getIntent(), false);
            } else {
                if (!TextUtils.isEmpty(notificationId)) {
                    fromNotification = true;
                    CloudMessageParser.getInstance().dispatch(getIntent(), true);
                }
            }
        }

        // A start from verification runs InitTask at once, without the permission request, when
        // the session is not yet initialized.
        if(fromLoading){
            if (!CustomApplication.getInstance().getSessionInfo().isInitialized()) {
                new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The flag is set right after queuing and before the task finishes, so re-entering
                // onCreate does not queue a second InitTask.
                CustomApplication.getInstance().getSessionInfo().setInitialized(true);
            }else if(fromNotification){
                // An already initialized session opened from a notification hands off to
                // LoadingFinisher without loading again.
                LoadingFinisher.getInstance().finishLoading(this, fromNotification);
            }
            else {//这里不运行
                try {
                    throw new Exception("ERROR: LOADING FROM OTHER APPLICATION OR HOME SHELL!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        }
        else {
            // Otherwise a first start asks for storage permission and continues from the
            // permission callback or from onRequestPermissionsResult.
            if (!CustomApplication.getInstance().getSessionInfo().isInitialized()) {
                requestPermissions();
            }else if(fromNotification){
                LoadingFinisher.getInstance().finishLoading(this, fromNotification);
            }
            else {//这里不运行
                try {
                    throw new Exception("ERROR: LOADING FROM OTHER APPLICATION OR HOME SHELL!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the screen cannot be left mid-load; all other keys get the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void requestPermissions() {
        if (ThemeConfig.defaultDdns == DdnsConfig.DdnsServer.NO_DDNS) {
        }
        // Request code 13 is one of the two codes onRequestPermissionsResult accepts.
        PhoneStorageePermission.checkAndRequestPhoneStorage(this, new PermissionCallback() {

            @Override
            public void onGranted() {
                continueAfterPermission();
            }

        }, 13);
    }

    /**
     * Hands off to NewFeatureActivity, flagged as started from loading and carrying the
     * notification origin, then closes this screen.
     */
    private void openNewFeature(final boolean fromNotification) {
        Intent intent = new Intent();
        intent.setClass(LoadingActivity.this, NewFeatureActivity.class);
        intent.putExtra("IS_FROM_LOADING_ACTIVITY", true);
        intent.putExtra("is_from_notification", fromNotification);
        startActivity(intent);
        finish();
    }

    private boolean isFromVerify(Intent i) {
        // A null intent counts as not from verification.
        if (i != null) {
            return i.getBooleanExtra("IS_FROM_VERIFY", false);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Codes 13 and 14 both continue loading whatever grantResults hold.
        if (requestCode == 13
                || requestCode == 14) {
            continueAfterPermission();
        }
    }

    private void continueAfterPermission() {
        // In the background the app goes to VerifyPasswordActivity with IS_FROM_LOADING; CLEAR_TOP
        // brings an existing instance in the task to the top and closes the activities above it.
        if (CustomApplication.getInstance().isInBackground()) {// 应用在后台时，直接跳转密码验证界面
            Intent intent = new Intent(LoadingActivity.this, VerifyPasswordActivity.class);
            intent.putExtra("IS_FROM_LOADING", true);
            intent.putExtra("is_from_notification", fromNotification);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // In the foreground loading starts, and the session is marked initialized immediately.
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            CustomApplication.getInstance().getSessionInfo().setInitialized(true);
        }
    }

    private class InitTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {

            // The start time anchors both the ten-second probe wait and the two-second minimum.
            final long beginningTime = System.currentTimeMillis();

            final boolean loginSuccess = CustomApplication.getInstance().getSessionInfo().isFirstLaunch();
            final boolean ddnsLogin = CustomApplication.getInstance().getSessionInfo().isVersionChanged();
            final int errorCode = CustomApplication.getInstance().getSessionInfo().getSavedVersion();
            // The session's first-launch flag, version-changed flag and saved version are handed
            // to updateStatus under these local names.
            LocalDeviceBusiness.getInstance().updateStatus(loginSuccess, ddnsLogin, errorCode);

            if (ThemeConfig.defaultDdns == DdnsConfig.DdnsServer.CUSTOM_DDNS) {
                CloudAddressManager.getInstance().setSource(ThemeConfig.defaultDdns.getDomain());
            }
            LocalDeviceBusiness.getInstance().startMonitor();
            // Monitoring has just started. With any DDNS server configured, CloudAddressManager
            // stops everything, and monitoring stops again if audio is on.
            if (ThemeConfig.defaultDdns != DdnsConfig.DdnsServer.NO_DDNS) {
                CloudAddressManager.getInstance().stopAll();
                if (CloudAddressManager.getInstance().isAudioOn()) {
                    LocalDeviceBusiness.getInstance().stopMonitor();
                }
            }


            // The upgrade call receives an http URL whose host comes from the hyuvms.server system
            // property, with a built-in default.
            UpgradeBusinessImpl.getInstance().deleteFile("http://" + System.getProperty("hyuvms.server", "127.0.0.1:8088"));

            if (!CloudAddressManager.getInstance().isMuted()) {
                if (CloudAddressManager.getInstance().isAudioOn()) {
                    // A stored code listed in needsCountrySelection is remapped directly; any
                    // other code is looked up in CountryRegistry and written back with seekTo.
                    if (needsCountrySelection()) {
                        applyCountryMapping();
                    } else {
                        int bitrate = CloudAddressManager.getInstance().getBitrate();

                        CountryGroup group = CountryRegistry.getInstance().findGroupByCountryCode(bitrate);
                        if (group == null) {
                            openSelectCountry(fromNotification);
                        }

                        // If no country matches, the code falls back to 450 and the country picker
                        // opens; otherwise the country's own code is used. Example: a stored 600
                        // with no matching country is written back as 450.
                        CountryItem item = CountryRegistry.getInstance().findCountry(group, bitrate);
                        if (item == null) {
                            bitrate = 450;
                            openSelectCountry(fromNotification);
                        } else {
                            bitrate = item.getCode();
                        }
                        CloudAddressManager.getInstance().seekTo(bitrate);
                    }
                }
            }

            // When muted and the account is enabled, setProbing(false) runs on a separate thread.
            // This thread then polls every 500 ms until the probe reports GET_SUCCESS, the account
            // is no longer enabled, or 10 seconds have passed since the start.
            if (CloudAddressManager.getInstance().isMuted()) {
                // Signed in, the account's device list is read (as the account page does) while
                // this waits for it.
                if (EzvizAccountBusiness.getInstance().isEnabled()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            EzvizDeviceBusiness.getInstance().setProbing(false);
                        }
                    }).start();
                }
                long hasSpent = System.currentTimeMillis() - beginningTime;
                while (EzvizAccountBusiness.getInstance().isEnabled()
                        && DeviceProbe.QueryState.GET_SUCCESS != EzvizDeviceBusiness.getInstance().getProbeState()
                        && hasSpent < 10 * 1000 /*ms*/) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    hasSpent = System.currentTimeMillis() - beginningTime;
                }
            }

            // Pads the run to at least two seconds: with 700 ms spent it sleeps 1300 ms, while a
            // run already past 2000 ms, such as one after the probe wait, returns at once.
            long hasSpent = System.currentTimeMillis() - beginningTime;
            if (hasSpent < 2 * 1000 /*ms*/) {
                try {
                    Thread.sleep(2 * 1000 - hasSpent);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(Object result) {
            // The region choice opened while loading has finished this screen already.
            if (isFinishing()) {
                return;
            }
            // 首次启动或版本更新后先显示新功能引导，跳过后的流程与下面相同
            if (CustomApplication.getInstance().getSessionInfo().isFirstLaunch()
                    || CustomApplication.getInstance().getSessionInfo().isVersionChanged()) {
                openNewFeature(fromNotification);
                return;
            }

            // With audio on, loading ends through LoadingFinisher; otherwise the configured DDNS
            // server decides where to go.
            if (CloudAddressManager.getInstance().isAudioOn()) {
                LoadingFinisher.getInstance().finishLoading(LoadingActivity.this, fromNotification);
            } else {
                // HIK_ONLINE_DDNS asks for a country first; a custom server, like none, has no
                // country to choose and goes straight on.
                switch (ThemeConfig.defaultDdns) {
                    case HIK_ONLINE_DDNS:
                        openSelectCountry(fromNotification);
                        break;
                    case CUSTOM_DDNS:
                    case NO_DDNS:
                        LoadingFinisher.getInstance().finishLoading(LoadingActivity.this, fromNotification);
                        break;
                    default:
                        // Any other server value raises a RuntimeException on the main thread,
                        // where onPostExecute runs.
                        throw new RuntimeException("选择国家流程不正确");
                }
            }
        }
    }

    /**
     * Starts SelectCountryActivity with the notification flag and finishes this screen; InitTask
     * also calls it from its background thread.
     */
    private void openSelectCountry(boolean fromNotification) {
        // Opened once: the call finishes this screen, and a finishing screen opens no other.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(LoadingActivity.this, SelectCountryActivity.class);
        intent.putExtra("is_from_notification", fromNotification);
        startActivity(intent);
        finish();
    }

    private boolean isFromNotification(Intent i) {
        // A null intent counts as not from a notification.
        if (i != null) {
            return i.getBooleanExtra("is_from_notification", false);
        }
        return false;
    }

    private boolean needsCountrySelection() {
        // Five stored codes need remapping; every other value returns false.
        switch (CloudAddressManager.getInstance().getBitrate()) {
            case 143:
            case 249:
            case 324:
            case 452:
            case 511:
                return true;
        }

        return false;
    }

    private void applyCountryMapping() {
        // Each listed code is written back unchanged except 324, which becomes 350; for example, a
        // stored 324 is sought to 350 and a stored 511 stays 511. This runs only after
        // needsCountrySelection returned true, so the switch has no default.
        switch (CloudAddressManager.getInstance().getBitrate()) {
            case 143:
                CloudAddressManager.getInstance().seekTo(143);
                break;
            case 249:
                CloudAddressManager.getInstance().seekTo(249);
                break;
            case 324:
                CloudAddressManager.getInstance().seekTo(350);
                break;
            case 452:
                CloudAddressManager.getInstance().seekTo(452);
                break;
            case 511:
                CloudAddressManager.getInstance().seekTo(511);
                break;
        }
    }
}
