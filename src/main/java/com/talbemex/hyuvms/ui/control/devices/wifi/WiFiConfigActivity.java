/*
 * Runs the last step of adding a device over WiFi. It hands the saved SSID and password to
 * DeviceDiscovery on a background thread and waits up to 60 seconds for a result whose account
 * contains the serial number entered earlier. startConnect launches both a ConnectWifiTask and a
 * ConnectCountdownTask. The countdown ticks the on-screen number down each second and, whether it
 * runs out or is stopped early, always ends in onConnectTimeout. A matching result arriving
 * through connectCallback fills deviceConfig and stops the countdown, so onConnectTimeout opens
 * LocalDeviceInfoActivity; without one, it shows the retry screen. The cancelled flag, set by
 * Cancel, Back or destruction, suppresses both outcomes.
 */
package com.talbemex.hyuvms.ui.control.devices.wifi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.ThreadPoolManager;
import com.talbemex.hyuvms.common.constant.DateFormats.DdnsType;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.devicecontrol.DeviceDiscovery;
import com.talbemex.hyuvms.business.service.ConfigManager.ConfigCallback;
import com.talbemex.hyuvms.business.service.ConfigManager.ConfigInfo;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

/**
 * WiFi配网。
 *
 */

public class WiFiConfigActivity extends BaseActivity {
    // Views
    private TextView indicatorText = null;
    private Button retryButton = null;
    private ImageView connectingImage = null;
    private ImageView connectFailImage = null;
    private LinearLayout connectFrame = null;
    private LinearLayout tryAgainFrame = null;
    // Listeners
    private View.OnClickListener cancelClickListener = null;
    private View.OnClickListener retryClickListener = null;
    /**
     * Registered with DeviceDiscovery only after save succeeds, and only while the screen is not
     * cancelled.
     */
    private ConfigCallback connectCallback = null;
    // Data
    private DeviceSession deviceConfig = null;
    /**
     * The running countdown, or null once stopConnect has stopped it.
     */
    private ConnectCountdownTask connectTask = null;
    /**
     * Once set, onConnectTimeout only winds discovery down, and ConnectWifiTask no longer
     * registers connectCallback.
     */
    private boolean cancelled = false;
    /**
     * Created on the main thread in onCreate, so runnables posted to it from background work run
     * on the UI thread.
     */
    private Handler handler = null;

    private void initHandler() {
        handler = new Handler();
    }

    private void onConnectResult(final ConfigInfo info) {
        // Accepts a result only if its account contains the serial saved in WiFiSetupInfo; for
        // example, serial "ABC" matches account "X-ABC". Any other result is ignored and the
        // countdown keeps running.
        if (null != info && !TextUtils.isEmpty(info.account)
            && info.account.contains(WiFiSetupInfo.getInstance().getSerialNumber())) {
            // 得到了设备的信息
            deviceConfig = new DeviceSession();
            deviceConfig.setConnectType(DdnsType.IP_DOMAIN);
            deviceConfig.setDeviceType(0);
            // The result's password field is stored as the device IP address, and its account as
            // the serial.
            deviceConfig.setIpAddress(info.password);
            deviceConfig.setPort(info.port);
            // stopConnect follows, ending the countdown. Its onPostExecute then calls
            // onConnectTimeout, which now finds deviceConfig set and opens the device page.
            deviceConfig.setSerial(info.account);
            // 停止连接
            stopConnect();
        }
    }

    private void initListeners() {
        cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before stopConnect, so the onConnectTimeout that follows the stopped
                // countdown returns without showing failure or opening a page.
                cancelled = true;
                stopConnect();
                finish();
            }
        };

        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConnect();
            }
        };

        connectCallback = new ConfigCallback() {
            @Override
            public void onConfigLoaded(final ConfigInfo info) {
                // Posting through handler runs onConnectResult and its view work on the main
                // thread, whatever thread DeviceDiscovery calls back on.
                handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            onConnectResult(info);
                        }
                    });
            }
        };

        // Needs initViews to have run first, since retryButton is null before then.
        leftButton.setOnClickListener(cancelClickListener);
        retryButton.setOnClickListener(retryClickListener);
    }

    private void initViews() {
        titleView.setText(R.string.kWifiAddConfig);
        rightButton.setVisibility(View.GONE);
        // 计时器
        indicatorText = (TextView) findViewById(R.id.number_indicator);
        // Shows the full countdown, 60, before the first tick arrives.
        indicatorText.setText(String.valueOf(ConnectCountdownTask.MAX_TIME));
        connectingImage = (ImageView) findViewById(R.id.connecting_image);
        connectFailImage = (ImageView) findViewById(R.id.connect_fail_image);
        connectFrame = (LinearLayout) findViewById(R.id.connect_frame);
        tryAgainFrame = (LinearLayout) findViewById(R.id.tryagain_frame);
        retryButton = (Button) findViewById(R.id.try_again);
    }

    private void startConnect() {
        // 开始连接
        connectFailImage.setVisibility(View.INVISIBLE);
        connectingImage.setVisibility(View.VISIBLE);
        tryAgainFrame.setVisibility(View.INVISIBLE);
        connectFrame.setVisibility(View.VISIBLE);
        indicatorText.setText(String.valueOf(ConnectCountdownTask.MAX_TIME));
        // The connecting image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable =
            (AnimationDrawable) connectingImage.getBackground();
        animationDrawable.start();

        // Stops any earlier countdown and callback before fresh ones start.
        stopConnect();

        // Reset so that a result from an earlier attempt cannot count as success for this one.
        deviceConfig = null;
        // 开始配置WiFi
        ThreadPoolManager.getInstance().executeSingle(new ConnectWifiTask());

        // 开始计时
        connectTask = new ConnectCountdownTask();
        // Runs on the thread pool executor rather than the serial one, so it does not queue behind
        // other AsyncTasks.
        connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Ends the countdown but not the WiFi configuration itself; the countdown's end still leads to
     * onConnectTimeout, which starts StopConnectTask.
     */
    private void stopConnect() {
        // 取消回调
        DeviceDiscovery.getInstance().addCallback((ConfigCallback)null);
        // 停止计时
        if (null != connectTask) {
            connectTask.stopCountdown();
            connectTask = null;
        }
    }

    /**
     * StopConnectTask is queued on every path, before the cancelled check, so discovery is wound
     * down even when the screen is closing.
     */
    private void onConnectTimeout() {
        // 停止连接
        ThreadPoolManager.getInstance().executeSingle(new StopConnectTask());

        if (cancelled) {
            return;
        }

        // deviceConfig is still null, so no device was found in time: swap to the failure image
        // and the retry frame.
        if (null == deviceConfig) {
            connectFailImage.setVisibility(View.VISIBLE);
            connectingImage.setVisibility(View.INVISIBLE);
            tryAgainFrame.setVisibility(View.VISIBLE);
            connectFrame.setVisibility(View.INVISIBLE);
        } else {
            LocalDeviceInfoActivity.setCurrentDevice(deviceConfig);
            Intent intent = new Intent();
            // These extras go to LocalDeviceInfoActivity, while the device itself is handed over
            // through its static setter rather than the intent.
            intent.putExtra("device_action_key", 0);
            intent.putExtra("from_wifi_config_key", true);
            intent.setClass(this, LocalDeviceInfoActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localdevice_wifi_config_activity);

        // Unlicensed sessions leave before any view, listener or connection is set up.
        if (!CustomApplication.getInstance().getSessionInfo().isLicensed()) {
            finish();
            return;
        }

        initHandler();
        initViews();
        initListeners();
        // 开始连接
        startConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skips a second stopConnect when Cancel or Back has already run it.
        if (!cancelled) {
            cancelled = true;
            stopConnect();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the attempt first; super.onKeyDown then performs the usual back handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // 取消
            cancelled = true;
            stopConnect();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 计时任务
    private class ConnectCountdownTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Shadows the activity's cancelled flag; only stopCountdown sets this one.
         */
        private boolean cancelled = false;

        @Override
        protected Void doInBackground(Void... params) {
            int index = 0;
            // Checked after each one-second tick. After stopCountdown, at most one more tick is
            // published, and onPostExecute still runs.
            while (!cancelled && index < ConnectCountdownTask.MAX_TIME) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                publishProgress(++index);
            }

            return null;
        }

        public void stopCountdown() {
            cancelled = true;
        }

        /**
         * Reached both when time runs out and after stopCountdown, so onConnectTimeout handles
         * success, failure and cancellation.
         */
        @Override
        protected void onPostExecute(Void param) {
            // 计时结束
            onConnectTimeout();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            int progressValue = progress[0];
            // Shows the seconds left: after the first tick 60 - 1 = 59, and after the sixtieth, 0.
            indicatorText.setText(String.valueOf(ConnectCountdownTask.MAX_TIME - progressValue));
        }

        public static final int MAX_TIME = 60;
    } // ConnectCountdownTask

    private class StopConnectTask implements Runnable {
        @Override
        public void run() {
            // 停止连接
            DeviceDiscovery.getInstance().load();
        }
    } // StopConnectTask

    private class ConnectWifiTask implements Runnable {
        @Override
        public void run() {
            // Reads the values that WiFiInfoActivity saved into WiFiSetupInfo.
            String ssid = WiFiSetupInfo.getInstance().getSsid();
            String password = WiFiSetupInfo.getInstance().getPassword();

            // Runs on ThreadPoolManager's single executor, so a blocking save does not freeze the
            // UI.
            if (DeviceDiscovery.getInstance().save(ssid, password)) {
                handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The user may have cancelled while save was running; in that case the
                            // callback is not registered for a closing screen.
                            if (!WiFiConfigActivity.this.cancelled) {
                                // 添加回调
                                DeviceDiscovery.getInstance().addCallback(connectCallback);
                            }
                        }
                    });
            } else {
                handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // A failed save ends the countdown early, so onConnectTimeout shows
                            // the retry screen at once instead of after 60 seconds.
                            stopConnect();
                        }
                    });
            }
        }
    } // ConnectWifiTask
}
