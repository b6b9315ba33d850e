/*
 * Shows the devices carried in by a QR scan as a checkable list and adds the checked ones to the
 * device manager. onCreate inflates the layout, then initViews loads the intent's list and chooses
 * between the list and an empty-state mask, and bindListeners wires the taps. The adapter shares
 * scanList, so check state lives on the DeviceItem objects themselves. Adding turns each checked
 * item into a DeviceSession and passes the batch to DeviceManager. It then runs one SaveDeviceTask
 * per accepted session on a thread pool and binds a service that checks the accepted devices.
 * pendingCount, guarded by lock, lets the last task to finish post the result toast and close the
 * screen.
 */
package com.talbemex.hyuvms.ui.control.devices.qrcode;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.ThreadPoolManager;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.DeviceItem;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.ScanRusultCheckBox;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.permission.CameraStoragePermission;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.devices.upgrade.CheckNewerVerisionService;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanResultActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout addLayout;
    private RelativeLayout maskLayout;
    private ListView listView;
    private List<DeviceItem> scanList = new ArrayList<>();
    private ScanResultAdapter adapter;
    private TextView countText;
    /**
     * Target state for the next select-all press; it is flipped on each press and is not changed
     * by single-item taps.
     */
    private boolean allSelected = false;
    /**
     * Created just before adding starts and dismissed in showAddResult, so showAddResult must not
     * run before it exists.
     */
    private Dialog loadingDialog;
    private ImageView maskImage;
    private TextView maskText;
    /**
     * Number of SaveDeviceTasks not yet reported; set on the main thread before the tasks start
     * and decremented under lock by pool threads.
     */
    private int pendingCount;
    private ServiceConnection serviceConnection;
    private CheckNewerVerisionService.LocalBinder binder;
    /**
     * Monitor shared by every SaveDeviceTask so that checking and decrementing pendingCount happen
     * as one step.
     */
    private String lock = "lock";
    /**
     * Created with the activity on the main thread, so runnables posted to it from pool threads
     * run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Appends the list stored under the "scanlist" extra to scanList; a missing extra leaves the
     * list empty, which initViews turns into the empty-state mask.
     */
    private void loadScanList() {
        List<DeviceItem> tmpList = (List<DeviceItem>) getIntent().getSerializableExtra("scanlist");
        if (tmpList != null) {
            for (DeviceItem item : tmpList) {
                scanList.add(item);
            }
        }
    }

    /**
     * Dismisses the wait dialog, shows a long toast and closes the activity; index 0 means no add
     * failure, and any other value appends the partial-failure note.
     */
    private void showAddResult(int index) {
        loadingDialog.dismiss();
        if (index == 0) {
            ToastUtil.showToast(this, getResources().getString(R.string.kAddFinished), Toast.LENGTH_LONG);
        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.kAddFinished ) + " (" + getResources().getString(R.string.kAddFailForSomeDevice) + ")", Toast.LENGTH_LONG);
        }
        finish();
    }

    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setBackgroundResource(R.drawable.selected_selector);
        titleView.setText(R.string.kScanResult);
        addLayout = (LinearLayout) findViewById(R.id.ll_scan_result_add);
        maskLayout = (RelativeLayout) findViewById(R.id.scan_result_mask);
        maskImage = (ImageView) findViewById(R.id.iv_scan_result_mask);
        maskText = (TextView) findViewById(R.id.tv_scan_result_mask);
        countText = (TextView) findViewById(R.id.tv_scan_result_num);
        listView = (ListView) findViewById(R.id.scan_result_list);
        // Must run before the adapter is built and before the size check below, since both read
        // scanList.
        loadScanList();

        adapter = new ScanResultAdapter(this, scanList);
        listView.setAdapter(adapter);
        // Empty list: hide the list and the select-all button and show the mask, whose image and
        // text start a new scan.
        if (scanList.size() == 0) {
            listView.setVisibility(View.GONE);
            maskLayout.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            maskLayout.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceItem sd = adapter.getScanDevice(position);
                if (sd == null) {
                    return;
                }
                ScanRusultCheckBox cb = (ScanRusultCheckBox) view.findViewById(R.id.scan_result_state_imageview);
                // Toggles the model flag and updates the tapped row's checkbox at once (type 0
                // checked, 1 unchecked); notifyDataSetChanged later rebinds every row from the
                // same flag.
                if (sd.isChecked()) {
                    sd.setChecked(false);
                    cb.setCheckBoxType(1);
                } else {
                    sd.setChecked(true);
                    cb.setCheckBoxType(0);
                }
                // Recounts all checked items instead of keeping a running total, so the count
                // stays right after select-all has changed items too.
                int tempCount = 0;
                for (DeviceItem dev : scanList) {
                    if (dev.isChecked()) {
                        tempCount++;
                    }
                }
                countText.setText(String.format("(%d)", tempCount));
                adapter.notifyDataSetChanged();
            }
        });
        maskText.setOnClickListener(this);
        maskImage.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets every item to the new flag through the adapter, which refreshes the rows,
                // then recounts for the header; for example, three items all become checked and
                // the text shows (3).
                allSelected = !allSelected;
                adapter.setAllChecked(allSelected);
                int tempCount = 0;
                for (DeviceItem dev : scanList) {
                    if (dev.isChecked()) {
                        tempCount++;
                    }
                }
                countText.setText(String.format("(%d)", tempCount));
            }
        });
    }

    private void openCaptureActivity() {
        Intent intent = new Intent(ScanResultActivity.this, CaptureActivity.class);
        // This extra tells CaptureActivity to scan for device info, the same mode that feeds this
        // screen.
        intent.putExtra("scan_device_qrcode_type", "scan_device_info");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_left_button:
                finish();
                break;
            case R.id.ll_scan_result_add:
                // Refuses to add anything once the manager already holds 256 devices; the check
                // does not include the items selected here.
                if (DeviceManager.getInstance().getDeviceCount() >= 256) {
                    ToastUtil.makeCenteredToast(this, getResources().getString(R.string.kDeviceCountLimit), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (scanList.size() > 0) {
                    ArrayList<DeviceSession> addList = new ArrayList<>();
                    // Maps each checked item's address type to a connection type: 0 uses IP and
                    // port, 2 and 3 use server name, control port and domain, and 4 uses IP, port
                    // and domain; any other type keeps only the fields set after this chain.
                    for (DeviceItem item : scanList) {
                        if (item.isChecked()) {
                            DeviceSession device = new DeviceSession();
                            device.setName(item.getName());
                            if (item.getAddressType() == 0) {
                                device.setConnectType(DateFormats.DdnsType.IP_DOMAIN);
                                device.setIpAddress(item.getAddress());
                                device.setPort(item.getPort());
                            } else if (item.getAddressType() == 3) {
                                device.setConnectType(DateFormats.DdnsType.DDNS);
                                device.setServerName(item.getAddress());
                                device.setControlPort(item.getPort());
                                device.setDomain(item.getDomain());
                            } else if (item.getAddressType() == 2) {
                                device.setConnectType(DateFormats.DdnsType.IPSERVER);
                                device.setServerName(item.getAddress());
                                device.setControlPort(item.getPort());
                                device.setDomain(item.getDomain());
                            } else if (item.getAddressType() == 4) {
                                device.setConnectType(DateFormats.DdnsType.HIK_CONNECT);
                                device.setIpAddress(item.getAddress());
                                device.setPort(item.getPort());
                                device.setDomain(item.getDomain());
                            }
                            device.setAddress(item.getUserName());
                            device.setPassword(item.getPassword());
                            addList.add(device);
                        }
                    }
                    // Everything unchecked means nothing is sent to the manager, so the user is
                    // told to pick at least one device.
                    if (addList.size() == 0) {
                        ToastUtil.makeCenteredToast(this, getResources().getString(R.string.kSelectAtLeastOneDevice), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Created before adding so that showAddResult, which dismisses it, can be
                    // reached safely on every path below.
                    loadingDialog = DialogHelper.createWaitDialog(this, false, false);
                    // The manager returns the sessions it accepted; fewer than requested means
                    // some failed, and the last error code becomes the result index. For example,
                    // with 3 selected and 2 returned, index takes that code.
                    final ArrayList<DeviceSession> deviceList = DeviceManager.getInstance().addDevices(addList);
                    int tmpIndex = 0;
                    if (addList.size() > deviceList.size()) {
                        tmpIndex = hik.pm.gaia.error.base.ErrorDispatcher.getLastError().getErrorCode();
                    }
                    pendingCount = deviceList.size();

                    int index = tmpIndex;
                    // With nothing accepted there are no tasks to report back, so the result is
                    // shown at once.
                    if (pendingCount <= 0) {
                        showAddResult(index);
                    } else {
                        // pendingCount is already set above, so even the first task to finish sees
                        // the full count.
                        for (final DeviceSession device : deviceList) {
                            ThreadPoolManager.getInstance().executeFixed(new SaveDeviceTask(device, index));
                        }

                        // When the service binds, the accepted sessions are handed to its binder;
                        // binding goes through the application context, so it is not tied to this
                        // activity.
                        serviceConnection = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                binder = (CheckNewerVerisionService.LocalBinder) service;
                                binder.checkDevices(deviceList);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                            }
                        };
                        Intent intent = new Intent(CustomApplication.getInstance(), CheckNewerVerisionService.class);
                        CustomApplication.getInstance().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    }
                }
                break;
            case R.id.tv_scan_result_mask:
                // Both mask views behave the same: they request camera and storage access with
                // request code 10 and, once it is granted, open the scanner and close this screen.
                CameraStoragePermission.checkAndRequestCameraStorage(ScanResultActivity.this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openCaptureActivity();
                        finish();
                    }
                }, 10);
                break;
            case R.id.iv_scan_result_mask:
                CameraStoragePermission.checkAndRequestCameraStorage(ScanResultActivity.this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openCaptureActivity();
                        finish();
                    }
                }, 10);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result_list);
        initViews();
        bindListeners();
    }

    /**
     * Follow-up work for one accepted session; index is the shared result code that is reported if
     * this task finishes last.
     */
    public class SaveDeviceTask implements Runnable {

        private DeviceSession device;
        private int index = 0;

        public SaveDeviceTask(DeviceSession device, int index) {
            this.device = device;
            this.index = index;
        }

        @Override
        public void run() {
            // Removes the device's channel when it is already being monitored, before completion
            // is reported.
            if (LocalDeviceBusiness.getInstance().isMonitored(device)) {
                LocalDeviceBusiness.getInstance().removeChannel(device);
            }
            // The last task to finish reports the result on the main thread
            synchronized (lock) {
                // Counts down to one instead of zero: with 3 tasks, the first two take it from 3
                // to 2 to 1, and the third sees 1 and posts the result to the main thread.
                if (pendingCount > 1) {
                    pendingCount--;
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAddResult(index);
                        }
                    });
                }
            }
            Logger.i("SaveDeviceTask", device.getName() + " executed OK!");
        }
    }

}
