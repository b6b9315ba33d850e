/*
 * Adds a cloud device by serial number: the user types or receives a serial, queries it, then
 * enters a verification code. querySerial first checks the serial against DeviceDiscovery and
 * against the devices already loaded in TaskManager. Only when both checks pass does it probe the
 * cloud on a worker thread and post the result back through the handler. The added flag links the
 * query to the add button, which opens the code dialog whose confirm calls addDevice. A failed
 * credential check shows a prompt whose confirm clears and reopens the code dialog, so the user
 * can retry.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.devicecontrol.DeviceDiscovery;
import com.talbemex.hyuvms.business.ddns.EzvizDeviceBusiness;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.ui.component.ClearEditText;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import hik.pm.gaia.error.base.ErrorDispatcher;
import hik.pm.gaia.error.base.ErrorPair;

import java.util.Iterator;

public class EZVIZAddDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound to the main thread at construction; every worker thread in this class posts its UI
     * changes through it.
     */
    private Handler handler = new Handler();

    private ClearEditText serialEditText;
    private InputMethodManager inputMethodManager;
    private LinearLayout queryResultLayout;
    private Button addDeviceButton;
    private Button queryButton;
    private TextView deviceNameView;
    private ImageView deviceIconView;

    private EditText verifyCodeEdit;

    /**
     * Holds the serial that was last queried; addDevice sends this value, not whatever the text
     * box holds now.
     */
    private String serialNo;
    private String verifyCode;
    /**
     * Set by the probe thread. It is non-null whenever added is true, and showVerifyCodeDialog
     * relies on that when it reads the display name.
     */
    private EZProbeDeviceInfo probeInfo;
    private CustomDialog verifyCodeDialog;
    private CustomDialog promptDialog;

    /**
     * Builds the prompt once and afterwards only swaps its message. Confirming it reopens
     * verifyCodeDialog, so it is only called once that dialog has been created.
     */
    private Dialog showPrompt(String tips) {
        if (promptDialog == null) {
            promptDialog = new CustomDialog.Builder(this).setTitle(R.string.kPrompt).setMessage(tips)
                    .setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 重新打开监护码对话框
                            verifyCodeEdit.setText(""); // 清空上一次的
                            verifyCodeDialog.show();
                        }
                    }).create();
        } else {
            promptDialog.setMessage(tips);
        }

        return promptDialog;
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.GONE);
        titleView.setText(R.string.kAddDevice);
        serialEditText = (ClearEditText) findViewById(R.id.ce_ezviz_device_serial);
        queryResultLayout = (LinearLayout) findViewById(R.id.device_query_result_layout);
        deviceNameView = (TextView) findViewById(R.id.ez_device_name);
        deviceIconView = (ImageView) findViewById(R.id.ez_device_icon);
        addDeviceButton = (Button) findViewById(R.id.add_ez_device);
        queryButton = (Button) findViewById(R.id.ezviz_device_query_btn);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        addDeviceButton.setOnClickListener(this);
        // Keeps the serial field free of whitespace and enables the query button only when the
        // text is not blank.
        serialEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                queryButton.setEnabled(isSerialFilled());

                String serial = serialEditText.getText().toString();
                String stripped = ViewUtils.stripWhitespace(serial);
                if (!serial.equals(stripped)) {
                    // setText fires this listener again; the second pass finds no whitespace and
                    // skips this branch, which ends the recursion.
                    serialEditText.setText(stripped);
                }

                // Replacing the text moves the cursor, so it is put back at the end after every
                // change.
                serialEditText.setSelection(serialEditText.length());
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * A serial passed in the "EZVIZ" extra is filled in and queried at once, as if the user had
     * pressed query.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        serialNo = intent.getStringExtra("EZVIZ");
        if (serialNo != null && serialNo.length() > 0) {
            serialEditText.setText(serialNo);
            // 自动查询
            querySerial();
        }
        // Needed here as well because the watcher runs only on text changes, and a screen opened
        // without the extra has had none.
        queryButton.setEnabled(isSerialFilled());
    }

    private boolean isSerialFilled() {
        String serial = serialEditText.getText().toString().trim();
        return !TextUtils.isEmpty(serial);
    }

    /**
     * Set true only after a probe returns a device with a display name. A device already in
     * TaskManager, or a failed probe, sets it false, so pressing add then shows the already-added
     * toast instead of the code dialog.
     */
    boolean added = false;

    private void querySerial() {

        // Whitespace has already been stripped by the watcher, so the raw text is used as it is.
        serialNo = serialEditText.getText().toString();

        // 如果序列号无效，则提示
        if (serialNo == null || !DeviceDiscovery.getInstance().exists(serialNo)) {
            Toast itemToast = ToastUtil.makeCenteredToast(EZVIZAddDeviceActivity.this,
                    getString(R.string.kSerialNoInvalid), Toast.LENGTH_LONG);
            itemToast.show();
            return;
        }
        //判断需要添加的设备是否已经被添加
        Iterator<Device> iterator = TaskManager.getInstance().getItems().iterator();
        while (iterator.hasNext()) {
            Device device = iterator.next();
            if (serialNo.equals(device.getSerial())) {
                queryResultLayout.setVisibility(View.VISIBLE);
                if (device.getChannelCount() == 1)
                    deviceIconView.setImageResource(R.mipmap.list_network_equipment_channel);
                else
                    deviceIconView.setImageResource(R.mipmap.list_network_equipment);
                deviceNameView.setText(device.getName());
                added=false;
                return;
            }
        }
        final AlertDialog waitDialog = DialogHelper.createWaitDialog(this, false, false);

        new Thread(new Runnable() {
            ErrorPair errorPair = null;
            @Override
            public void run() {
                probeInfo = EzvizDeviceBusiness.getInstance().getDeviceInfo(serialNo);
                // Read on the same worker thread straight after the probe, so the error belongs to
                // this call.
                errorPair = ErrorDispatcher.getLastError();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result area is hidden first so that an earlier result does not stay
                        // on screen.
                        queryResultLayout.setVisibility(View.GONE);
                        waitDialog.dismiss();
                        if (probeInfo == null) {
                            queryResultLayout.setVisibility(View.GONE);
                            added=false;
                            String tips = ErrorTranslator.getInstance().getErrorMessage(errorPair);
                            DialogHelper.showMessage(EZVIZAddDeviceActivity.this, tips);
                        } else {
                            // 设备正确
                            String name = probeInfo.getDisplayName();
                            // An empty display name leaves the result area hidden and leaves added
                            // at its previous value.
                            if (!TextUtils.isEmpty(name)) {
                                queryResultLayout.setVisibility(View.VISIBLE);
                                // A device with exactly one channel gets the channel icon; any
                                // other count, including zero, gets the multi-channel icon.
                                if (probeInfo.getAvailableChannelCount() == 1)
                                    deviceIconView.setImageResource(R.mipmap.list_network_equipment_channel);
                                else
                                    deviceIconView.setImageResource(R.mipmap.list_network_equipment);
                                deviceNameView.setText(name);
                                added=true;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The local serialNo holds the probe's display name and is used only as the dialog title. It
     * shadows the field that addDevice sends.
     */
    private void showVerifyCodeDialog() {
        // 先擦除监护码
        if (verifyCodeEdit != null)
            verifyCodeEdit.setText("");
        String serialNo = probeInfo.getDisplayName();
        // The dialog and its edit box are inflated once and reused, which is why the code is
        // cleared above before each show.
        if (verifyCodeDialog == null) {
            LinearLayout verifyCodeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ezviz_device_verifycode_dialog, null);
            verifyCodeEdit = (EditText) verifyCodeLayout.findViewById(R.id.sp7_device_verifycode_et);
            verifyCodeDialog = new CustomDialog.Builder(this).setTitle(serialNo).setCustomViewCompat(verifyCodeLayout)
                    .setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The code is trimmed, so one made only of spaces counts as empty and
                            // shows the prompt instead of calling addDevice.
                            verifyCode = verifyCodeEdit.getText().toString().trim();
                            if (TextUtils.isEmpty(verifyCode)) {
                                String tips = getString(R.string.kEzvizErrorDeviceCode);
                                showPrompt(tips).show();
                            } else {
                                addDevice();
                            }
                        }
                    }).setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
        }
        verifyCodeDialog.show();
    }

    /**
     * Runs the credential check for the stored serialNo and verifyCode on a worker thread. On
     * success it shows a toast, hides the keyboard and closes the screen. On failure it shows the
     * translated last error in the prompt.
     */
    private void addDevice() {
        final AlertDialog waitDialog = DialogHelper.createWaitDialog(EZVIZAddDeviceActivity.this, false, false);
        new Thread(new Runnable() {
            int retryCount = 0;
            public void run() {
                if (EzvizDeviceBusiness.getInstance().checkCredential(serialNo, verifyCode)) {
                    handler.post(new Runnable() {
                        public void run() {
                            waitDialog.dismiss();
                            Toast itemToast = ToastUtil.makeCenteredToast(EZVIZAddDeviceActivity.this, R.string.kAddSucceed, Toast.LENGTH_SHORT);
                            itemToast.show();
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            finish();
                        }
                    });
                } else {
                    // Translated on the worker thread immediately after the failed check, then
                    // captured by the posted runnable.
                    String tips = ErrorTranslator.getInstance().getErrorMessage(ErrorDispatcher.getLastError());
                    handler.post(new Runnable() {
                        public void run() {
                            waitDialog.dismiss();
                            showPrompt(tips).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.base_left_button:
            finish();
            break;
        case R.id.ezviz_device_query_btn:
            querySerial();
            break;
        case R.id.add_ez_device:
            // When added is false the toast says the device is already added, and this covers both
            // a device found in the list and a failed or nameless probe.
            if (added)
               {showVerifyCodeDialog();}
            else
                {Toast itemToast = ToastUtil.makeCenteredToast(EZVIZAddDeviceActivity.this,
                        getString(R.string.kDeviceHasAdded), Toast.LENGTH_LONG);
                itemToast.show();}

            break;
        default:
            break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ezviz_add_device_activity);

        // The views must exist before the listeners and the intent's auto-query use them.
        initViews();
        bindListeners();
        initFromIntent();
    }
}
