/*
 * Shows the devices found by a network search. onCreate sets up the list and listeners, then
 * startSearch queues CheckDeviceOnlineTask through ThreadPoolManager.executeSingle. That task sets
 * a search timeout of 30 on SadpDeviceFinder and, if that succeeds, registers
 * searchFinishedListener and a 15000 ms timer; both post back through handler to hide the spinner
 * and update the list. onDestroy queues StopSearchTask, cancels the timer and unregisters the
 * listener, and the destroyed flag lets the task clean up after itself if it finishes after the
 * activity is gone.
 */
package com.talbemex.hyuvms.ui.control.devices.sadp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.ThreadPoolManager;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.service.SadpDeviceManager;
import com.talbemex.hyuvms.business.sadp.SadpDeviceFinder;
import com.talbemex.hyuvms.data.sadp.SadpDeviceStore;
import com.talbemex.hyuvms.entity.SADPDevice;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the devices that SadpDeviceStore reports online after a search that starts in onCreate.
 * The list is rebuilt only when the finder reports that the search has finished.
 */
public class SADPDeviceListActivity extends BaseActivity {
    /**
     * This same instance is handed to the adapter, so it is cleared and refilled in place, never
     * replaced.
     */
    private final List<SADPDevice> devices = new ArrayList<>();
    private SADPDeviceAdapter deviceAdapter;
    private ListView deviceListView;
    private LinearLayout waitProgressBar;
    private LinearLayout backgroundLayout;
    private SadpDeviceManager.SadpSearchListener searchFinishedListener;
    /**
     * Created during field initialisation on the main thread, so runnables posted to it touch
     * views on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Written in onDestroy and read by CheckDeviceOnlineTask, both under the activity's monitor,
     * so whichever side runs second cancels the timer.
     */
    private boolean destroyed;
    /**
     * Stays null until the background task has scheduled the timer, which is why onDestroy checks
     * for null.
     */
    private Timer searchTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sadp_device_list_activity);
        initViews();
        bindListeners();

        // Sessions that are not licensed close this screen.
        if (!CustomApplication.getInstance().getSessionInfo().isLicensed()) {
            finish();
        }

        startSearch();
    }

    private void initViews() {
        deviceListView = findViewById(R.id.sadp_device_listview);
        deviceAdapter = new SADPDeviceAdapter(this, devices);
        deviceListView.setAdapter(deviceAdapter);
        rightButton.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.kOnlineDevice));
        waitProgressBar = findViewById(R.id.sadp_device_wait_progress_bar);
        backgroundLayout = findViewById(R.id.sadp_device_background);
    }

    private void openDeviceInfo(SADPDevice device) {
        // The device is handed over through a static setter; the intent itself carries only the
        // action key with value 1.
        SADPDeviceInfoActivity.setDevice(device);
        Intent intent = new Intent();
        intent.putExtra("device_action_key", 1);
        intent.setClass(SADPDeviceListActivity.this, SADPDeviceInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Copies the store's current devices into the adapter's list; an empty store leaves the list
     * empty, and updateEmptyView then shows the background layout.
     */
    private void refreshDeviceList() {
        devices.clear();
        List<SADPDevice> onlineList = SadpDeviceStore.getInstance().getDevices();
        devices.addAll(onlineList);
        deviceAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stop call is queued on the pool rather than run here on the main thread.
        ThreadPoolManager.getInstance().executeSingle(new StopSearchTask());
        synchronized (this) {
            destroyed = true;
            if (searchTimer != null) {
                searchTimer.cancel();
            }
        }
        // This can run before the task has added the listener; in that case the task sees
        // destroyed set and removes the listener itself.
        SadpDeviceFinder.getInstance().removeListener(searchFinishedListener);
    }

    private void startSearch() {
        waitProgressBar.setVisibility(View.VISIBLE);
        backgroundLayout.setVisibility(View.GONE);

        ThreadPoolManager.getInstance().executeSingle(new CheckDeviceOnlineTask());
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SADPDeviceListActivity.this.finish();
            }
        });

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Entries that are null are ignored, so tapping them does nothing.
                SADPDevice device = devices.get(position);
                if (device != null) {
                    openDeviceInfo(device);
                }
            }
        });

        searchFinishedListener = new SadpDeviceManager.SadpSearchListener() {
            @Override
            public void onSearchFinished() {
                // onSearchFinished is called by the finder; posting moves the view changes onto
                // the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitProgressBar.setVisibility(View.GONE);
                        refreshDeviceList();
                    }
                });
            }
        };
    }


    private void updateEmptyView() {
        // devices is final and set at construction, so this really tests only whether the list is
        // empty.
        if (devices != null && devices.size() > 0) {
            backgroundLayout.setVisibility(View.GONE);
        } else {
            backgroundLayout.setVisibility(View.VISIBLE);
        }
    }

    private class CheckDeviceOnlineTask implements Runnable {
        @Override
        public void run() {
            // A false return means the search could not be started; the spinner is hidden and the
            // empty view shown at once, with no listener or timer set up.
            if (!SadpDeviceFinder.getInstance().setSearchTimeout(30)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitProgressBar.setVisibility(View.GONE);
                        updateEmptyView();
                    }
                });
            } else {
                SadpDeviceFinder.getInstance().addListener(searchFinishedListener);

                // 搜索15秒后，如果还没有设备上线，应该显示空列表提示，而不是一直在加载。
                Timer timer = new Timer();
                // TimerTask runs on the Timer's own thread, hence the post to handler. It hides
                // the spinner even if onSearchFinished has not yet arrived, and a later
                // onSearchFinished still fills the list.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                waitProgressBar.setVisibility(View.GONE);
                                updateEmptyView();
                            }
                        });
                    }
                }, 15000);
                // Publishing the timer and checking destroyed under the same lock as onDestroy
                // closes the gap: if onDestroy ran first it found searchTimer null, so this side
                // cancels the timer and removes the listener it has just added.
                synchronized (SADPDeviceListActivity.this) {
                    searchTimer = timer;
                    if (destroyed) {
                        timer.cancel();
                        SadpDeviceFinder.getInstance().removeListener(searchFinishedListener);
                    }
                }
            }
        }
    }

    private class StopSearchTask implements Runnable {
        @Override
        public void run() {
            // Runs on the pool thread queued from onDestroy.
            SadpDeviceFinder.getInstance().stopSearch();
        }
    }

}
