/*
 * Screen for adding, viewing and editing one device's connection settings: name, connection type,
 * address, port, domain, user name and password. The device lives in the static currentDevice, and
 * the screen is driven by actionType and editMode: refreshMode fills the form, enables or locks
 * fields and redraws the header and activation area. A save builds a fresh DeviceSession from the
 * inputs, validates it, copies it into currentDevice and finishes in DeviceSaveTask, which returns
 * the screen to view mode or, when opened from SADP, closes it with a result. A "more" panel and a
 * connection-type picker are built once in onCreate, as dialogs in pad mode and as bottom popups
 * with a dimming mask otherwise. Background tasks report errors through ErrorDispatcher's last
 * error, translated for display.
 */
package com.talbemex.hyuvms.ui.control.devices.adddevices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.StringUtils2;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.common.constant.DdnsConfig;
import com.talbemex.hyuvms.common.constant.ThemeConfig;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.DeviceConfig;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.business.upgrade.DeviceUpdateConfigBusinessImpl;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.entity.MemoryChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.ClearEditText;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.devices.adddevices.devicelist.DomainItem;
import com.talbemex.hyuvms.ui.control.devices.adddevices.devicelist.SelectDomainPopup;
import com.talbemex.hyuvms.ui.control.devices.activatedevice.ActivateDeviceActivity;
import com.talbemex.hyuvms.ui.control.devices.activatedevice.ActivateDialogs;
import com.talbemex.hyuvms.ui.control.devices.config.LocalDeviceConfigActivity;
import com.talbemex.hyuvms.ui.control.devices.remotecontrol.RemoteControlActivity;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.dialog.MaxBytesTextWatcher;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;
import com.hik.mobileutility.MobileUtility;

import java.util.ArrayList;

public class LocalDeviceInfoActivity extends BaseActivity {

    /**
     * Device shown and edited here, shared statically with other screens through setCurrentDevice
     * and getCurrentDevice. It must be set before onCreate runs, because initMorePanel reads it
     * unconditionally. saveDevice copies the form into this same object, so every holder of the
     * reference sees the edits.
     */
    public static DeviceSession currentDevice;

    /**
     * Only these four types resolve in findConnectType; a label that does not come from one of
     * them makes that lookup throw.
     */
    private static final DateFormats.DdnsType[] SUPPORTED_CONNECT_TYPES = {DateFormats.DdnsType.DDNS,
            DateFormats.DdnsType.IP_DOMAIN, DateFormats.DdnsType.IPSERVER, DateFormats.DdnsType.HIK_CONNECT};

    /**
     * editMode drives the right header button: MODE_EDIT is the read-only view with an edit icon
     * and the start-live area, MODE_WRITE is the editable form with a save icon. A right-button
     * click moves from MODE_EDIT to ACTION_EDIT and from MODE_WRITE to ACTION_SAVE.
     */
    private static final int MODE_EDIT = 0;
    private static final int MODE_WRITE = 1;

    /**
     * Action codes come from the device_action_key extra (ACTION_NEW when absent) and change on
     * button clicks; refreshMode switches on the current value. ACTION_SAVE is not shown as a
     * state of its own: it only starts saveDevice, and the save task sets ACTION_VIEW when it
     * finishes.
     */
    private static final int ACTION_NEW = 0;
    private static final int ACTION_VIEW = 1;
    private static final int ACTION_EDIT = 2;
    private static final int ACTION_SAVE = 3;

    /**
     * Request codes told apart in onActivityResult.
     */
    private static final int REQUEST_ACTIVATE = 1;
    private static final int REQUEST_LOCAL_CONFIG = 2;

    /**
     * Factory credential pair, used by isDefaultCredentials to warn after a successful save;
     * DEFAULT_USER_NAME is also passed as the user name when rating password strength.
     */
    private static final String DEFAULT_USER_NAME = "admin";
    private static final String DEFAULT_PASSWORD = "12345";

    private int editMode = MODE_EDIT;
    /**
     * Set from intent extras in onCreate. fromWifiConfig locks the connection-type picker and is
     * cleared once a save starts; fromSadp hides the type and channel rows, locks address and
     * port, and makes a finished save close the screen with a result.
     */
    private boolean fromWifiConfig = false;
    private boolean fromSadp = false;
    private int actionType = ACTION_VIEW;
    /**
     * Main-thread handler used for posted panel dismissals and the delayed mask display.
     */
    private Handler handler = new Handler();

    private ClearEditText nameEdit;
    private TableRow regTypeRow;
    private LinearLayout regTypeLayout;
    private TextView regTypeText;
    /**
     * Phone-mode picker; stays null in pad mode, where regTypeDialog is used instead.
     */
    private PopupWindow regTypePopup;
    private ImageView regTypeArrow;
    private TableRow ipDomainAddressRow;
    private ClearEditText ipDomainAddressEdit;
    private TableRow ddnsAddressRow;
    private ClearEditText ddnsAddressEdit;
    private TableRow ddnsMarkerRow;
    private TextView ddnsMarkerText;
    private ClearEditText ddnsMarkerEdit;
    private TableRow portRow;
    private ClearEditText portEdit;
    private TableRow ezvizDomainRow;
    private LinearLayout ezvizDomainLayout;
    private TextView ezvizDomainText;
    private ImageView ezvizDomainArrow;
    private ClearEditText userNameEdit;
    private ClearEditText passwordEdit;
    private ImageView passwordLine;
    private TableRow channelCountRow;
    private ClearEditText channelCountEdit;
    private RelativeLayout startLiveLayout;
    private Button startLiveButton;

    private ImageView moreImage;
    private View moreMask;
    /**
     * Stays null in pad mode, where moreDialog holds the same panel; the posted dismissals check
     * both.
     */
    private PopupWindow morePopupWindow = null;
    private Button moreCancelButton;
    private RelativeLayout remoteControlItem;
    private RelativeLayout remoteConfigItem;
    private TextView remoteConfigText;
    private RelativeLayout videoPasswordItem;

    private RelativeLayout hikConnectRegLayout;
    private View hikConnectRegLine;
    private RelativeLayout ipDomainRegLayout;
    private RelativeLayout ddnsRegLayout;
    private View ddnsRegLine;
    private RelativeLayout ipServerRegLayout;
    private ImageView hikConnectRegTag;
    private ImageView ddnsRegTag;
    private ImageView ipDomainRegTag;
    private ImageView ipServerRegTag;
    private Button regTypeCancelButton;
    private View regTypeMask;

    private LinearLayout infoLayout;
    private TextView infoTitleText;
    private TextView infoValueText;
    private LinearLayout checkDeviceInfoLayout;
    private TextView checkDeviceText;
    /**
     * Domain picker; its choice comes back through the listener set in registerDeviceCallback.
     */
    private SelectDomainPopup deviceHelper;
    private CustomDialog regTypeDialog;
    private CustomDialog moreDialog;
    /**
     * Read once in onCreate; picks dialog or bottom popup for both the picker and the more panel.
     */
    private boolean isPadMode;
    private String defaultNamePrefix;

    /**
     * Background check started from the more panel's remote-control entry. If the device is
     * monitored it adds channels and opens remote control; otherwise it keeps the last error and,
     * for error code 96, records whether CloudAddressManager.startChannel returned true, then
     * reports the outcome on the UI thread.
     */
    class ActivationCheckTask extends AsyncTask<Void, Void, Boolean> {
        private DeviceSession current;
        private Context context;
        private boolean hadCheck;
        /**
         * Assigned only when the device is not monitored; onPostExecute returns before reading it
         * in the monitored case, so it is never read while still null.
         */
        private hik.pm.gaia.error.base.ErrorPair status;
        private boolean activateStatus;
        private Dialog loadingDialog;

        /**
         * constructor
         *
         * @param context
         */
        ActivationCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Created before the worker starts and dismissed in onPostExecute on both outcomes.
            loadingDialog = DialogHelper.createWaitDialog(context, false, false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Reads the static device when the task runs, not when it is built, so it uses
            // whatever currentDevice holds at that moment.
            current = currentDevice;
            activateStatus = LocalDeviceBusiness.getInstance().isMonitored(current);
            if (activateStatus) {
                LocalDeviceBusiness.getInstance().addChannel(current);
                // openRemoteControl is called here on the worker thread, before onPostExecute
                // runs.
                openRemoteControl();
                return Boolean.valueOf(activateStatus);
            }

            status = hik.pm.gaia.error.base.ErrorDispatcher.getLastError();
            // For error code 96, hadCheck holds startChannel's result; onPostExecute uses it to
            // choose between the device-check layout and a plain message dialog.
            if (96 == status.getErrorCode()) {
                hadCheck = CloudAddressManager.getInstance().startChannel(current);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingDialog.dismiss();
            if (activateStatus) {
                return;
            }
            String failMsg = ErrorTranslator.getInstance().getErrorMessage(status);
            // Error code 250 gets the activation confirm dialog instead of the translated message.
            if (250 == status.getErrorCode()) {
                ActivateDialogs.createConfirmDialog(LocalDeviceInfoActivity.this).show();
            } else {
                if (96 == status.getErrorCode()) {
                    if (hadCheck) {
                        checkDeviceInfoLayout.setVisibility(View.VISIBLE);
                        // The device's session mode picks the feedback: OFFLINE, NORMAL and any
                        // unlisted mode show the translated error, UN_EXIST only reveals the check
                        // layout with its current text, NOT_IN_CURRENT_AREA fills that layout with
                        // the area message.
                        switch (current.getSessionMode()) {
                            case OFFLINE:
                            case NORMAL:
                                DialogHelper.showMessage(context, failMsg);
                                break;
                            case UN_EXIST:
                                break;
                            case NOT_IN_CURRENT_AREA:
                                checkDeviceText.setText(R.string.kAreaNotCompare);
                                break;
                            default:
                                DialogHelper.showMessage(context, failMsg);
                                break;
                        }
                        // 标志：已经检查过不会再弹出提示框
                        hadCheck = false;
                    } else {
                        DialogHelper.showMessage(context, failMsg);
                    }

                } else {
                    DialogHelper.showMessage(context, failMsg);
                }
            }
        }
    }

    /**
     * save task
     */
    class DeviceSaveTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Worker started by saveDevice after currentDevice already holds the form values. For a
         * new device it first stores it through DeviceManager.addDevice, then adds channels,
         * checks monitoring and broadcasts the addition when DeviceUpdateConfigBusinessImpl
         * reports done. Its Boolean result is the monitoring check, which onPostExecute uses to
         * choose between the default-credential warning and error feedback.
         */
        boolean hasUpdate;
        private DeviceSession device;
        private Context context;
        /**
         * Receives saveDevice's isNewDevice flag, so it is true only for a device whose id is 0,
         * and addDevice runs only then.
         */
        private boolean isEdit;
        private Dialog loadingDialog;
        private boolean hadCheck;
        /**
         * Stays null when the device is monitored; onPostExecute reads it only when the result is
         * false, which happens only after it was assigned.
         */
        private hik.pm.gaia.error.base.ErrorPair error;

        /**
         * constructor
         *
         * @param context
         *            Context
         */
        DeviceSaveTask(Context context, DeviceSession current, boolean isEdit) {
            this.context = context;
            this.device = current;
            this.isEdit = isEdit;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogHelper.createWaitDialog(context, false, false);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Stored devices skip addDevice; copyDevice already handed them to
            // DeviceManager.updateDevice on the UI thread.
            if (isEdit) {
                hasUpdate = DeviceManager.getInstance().addDevice(device);
            }

            if (isEdit) {
                if (!hasUpdate) {
                    error = hik.pm.gaia.error.base.ErrorDispatcher.getLastError();
                    // A failed add stops here, before channels are touched or the broadcast is
                    // sent.
                    return false;
                }
            }

            // Channels are added before isMonitored is asked; when monitoring succeeds they are
            // removed again through removeChannel and isOnline is called.
            LocalDeviceBusiness.getInstance().addChannel(device);
            boolean isMonitor = LocalDeviceBusiness.getInstance().isMonitored(device);
            if (isMonitor) {
                LocalDeviceBusiness.getInstance().removeChannel(device);
                LocalDeviceBusiness.getInstance().isOnline(device);
            } else {
                // error is assigned on the unmonitored path and on a failed add.
                error = hik.pm.gaia.error.base.ErrorDispatcher.getLastError();
                // Same error-96 handling as ActivationCheckTask: hadCheck remembers whether
                // startChannel succeeded.
                if (96 == error.getErrorCode()) {
                    hadCheck = CloudAddressManager.getInstance().startChannel(device);
                }
            }

            // broadcast that the device has been added
            if (DeviceUpdateConfigBusinessImpl.getInstance().isDone()) {
                Intent intent = new Intent();
                intent.setAction("com.talbemex.hyuvms.business.deviceUpdate.deviceAdded");
                intent.putExtra("reboot_device_id", device.getDeviceId());
                intent.setPackage(CustomApplication.getInstance().getPackageName());
                sendBroadcast(intent);
            }
            return isMonitor;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // From SADP the screen closes with status 0 whatever the result, so no warning or
            // error is shown; fromSadp is cleared first.
            if (fromSadp) {
                fromSadp = false;
                loadingDialog.dismiss();
                finishWithResult(0);
            } else {
                loadingDialog.dismiss();
                // Returning to view mode reloads the form from currentDevice through
                // loadDeviceToForm. setEditMode inside refreshMode hides checkDeviceInfoLayout, so
                // the error branch below must show it after this call, not before.
                setEditMode(MODE_EDIT);
                actionType = ACTION_VIEW;
                refreshMode();
                if (result) {
                    // getAddress holds the user name, as fillDeviceFromInputs stores it through
                    // setAddress; the toast appears only when both user name and password match
                    // the default pair.
                    if (isDefaultCredentials(device.getAddress(), device.getPassword())) {
                        DialogHelper.showToast(LocalDeviceInfoActivity.this,
                                getString(R.string.kDefaultPasswordWarning));
                    }
                } else {
                    String failMsg = ErrorTranslator.getInstance().getErrorMessage(error);
                    // Same error dispatch as ActivationCheckTask.onPostExecute: 250 gives the
                    // activation dialog, 96 with a successful startChannel gives the check layout,
                    // anything else a message dialog.
                    if (250 == error.getErrorCode()) {
                        ActivateDialogs.createConfirmDialog(LocalDeviceInfoActivity.this).show();
                    } else {
                        if (96 == error.getErrorCode()) {
                            if (hadCheck) {
                                checkDeviceInfoLayout.setVisibility(View.VISIBLE);
                                switch (device.getSessionMode()) {
                                    case OFFLINE:
                                    case NORMAL:
                                        DialogHelper.showMessage(context, failMsg);
                                        break;
                                    case UN_EXIST:
                                        break;
                                    case NOT_IN_CURRENT_AREA:
                                        checkDeviceText.setText(R.string.kAreaNotCompare);
                                        break;
                                    default:
                                        DialogHelper.showMessage(context, failMsg);
                                        break;
                                }
                                // Cleared so the flag does not carry into a later run of this
                                // task.
                                hadCheck = false;
                            } else {
                                DialogHelper.showMessage(context, failMsg);
                            }
                        } else {
                            DialogHelper.showMessage(context, failMsg);
                        }
                    }
                }
            }
        }
    }

    /**
     * openRemote control
     */
    private void openRemoteControl() {
        // Started without a result code; nothing returns to this screen from it.
        Intent rt = new Intent();
        rt.setClass(this, RemoteControlActivity.class);
        startActivity(rt);
    }

    /***
     * channel check
     */
    private void startActivationCheck() {
        // execute() uses AsyncTask's default executor, whereas saveDevice starts its task on
        // THREAD_POOL_EXECUTOR.
        AsyncTask<Void, Void, Boolean> asyncTask = new ActivationCheckTask(this);
        asyncTask.execute();
    }

    /**
     * video verifycode
     */
    private CustomDialog createVerifyCodeDialog() {
        // Built fresh on each click of the video-password entry. The positive button hands the
        // input field to PasswordSaveListener; the negative one hides the keyboard and empties the
        // field.
        View layoutview = LayoutInflater.from(this).inflate(R.layout.video_verication_code_inputedit, null);
        final EditText verifycodeedit = (EditText) layoutview.findViewById(R.id.local_device_verifycode_edite);
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.kConfigStreamEncrptVerificationCode);
        customBuilder.setCustomViewCompat(layoutview);
        customBuilder.setPositiveButton(R.string.kConfirm, new PasswordSaveListener(verifycodeedit));
        customBuilder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideSoftKeyboard(LocalDeviceInfoActivity.this, verifycodeedit);
                verifycodeedit.setText("");
            }
        });
        return customBuilder.create();
    }

    /**
     * Maps the label shown in regTypeText back to its type by comparing each supported type's
     * getLabel(). showFieldsForType writes that label, so the round trip holds while the shown
     * type is one of the four; any other text, including an empty one, throws RuntimeException.
     */
    private DateFormats.DdnsType findConnectType(String type) {
        for (DateFormats.DdnsType connectType : SUPPORTED_CONNECT_TYPES) {
            if (connectType.getLabel().equals(type)) {
                return connectType;
            }
        }
        throw new RuntimeException("注册类型不正确");
    }

    /**
     * @return the currentDevice
     */
    public static DeviceSession getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Sets the mode to edit or write
     *
     * @param mode
     */
    private void setEditMode(int mode) {
        // Every mode change hides the device-check layout, so a check result from an earlier save
        // or activation attempt disappears on the next refresh.
        editMode = mode;
        checkDeviceInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Hide the soft keyboard when click button or default layout
     *
     * @param view
     */
    private void hideSoftKeyboard(View view) {
        // Hides the keyboard through the given view's window token, only while the input method is
        // active.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive()) {
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * @param currentDevice
     *            the currentDevice to set
     */
    public static void setCurrentDevice(DeviceSession currentDevice) {
        // Must be called before this activity starts; see currentDevice.
        LocalDeviceInfoActivity.currentDevice = currentDevice;
    }

    /**
     * Enables or disables all editable inputs together; channelCountEdit is not touched here.
     * Source flags override the mode: fromWifiConfig always hides the picker arrow, fromSadp hides
     * the type and channel rows and keeps address and port disabled even when editing, since
     * fillDefaultValues took them from currentDevice.
     */
    private void setFieldsEnabled(boolean isEdit) {
        nameEdit.setEnabled(isEdit);
        regTypeText.setEnabled(isEdit);
        ipDomainAddressEdit.setEnabled(isEdit);
        ezvizDomainText.setEnabled(isEdit);
        ezvizDomainArrow.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        ddnsAddressEdit.setEnabled(isEdit);
        ddnsMarkerEdit.setEnabled(isEdit);
        portEdit.setEnabled(isEdit);
        userNameEdit.setEnabled(isEdit);
        passwordEdit.setEnabled(isEdit);
        if (fromWifiConfig) {
            regTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            regTypeArrow.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        }

        if (fromSadp) {
            regTypeRow.setVisibility(View.GONE);
            channelCountRow.setVisibility(View.GONE);
            ipDomainAddressEdit.setEnabled(false);
            portEdit.setEnabled(false);
        } else {
            regTypeRow.setVisibility(View.VISIBLE);
            channelCountRow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * True only when both strings equal the defaults exactly; equals is called on the constants,
     * so null arguments give false.
     */
    private boolean isDefaultCredentials(String username, String password) {
        boolean isDefaultAccount = false;
        if (DEFAULT_USER_NAME.equals(username) && DEFAULT_PASSWORD.equals(password)) {
            isDefaultAccount = true;
        }

        return isDefaultAccount;
    }

    /**
     * Binds views and attaches length caps through MaxBytesTextWatcher: 32 for name and user name,
     * 128 for both address fields, 64 for the marker field, 16 for the password. Port and channel
     * count get none here; the port range check is added in initListeners. Must run before
     * initListeners and refreshMode, which use these fields.
     */
    private void initViews() {

        // leftButton, rightButton, titleView and rootLayout come from BaseActivity; focus is put
        // on the back button when the screen opens.
        leftButton.setBackgroundResource(R.drawable.back_selector);
        leftButton.setFocusable(true);
        leftButton.requestFocus();
        nameEdit = (ClearEditText) findViewById(R.id.deviceedit_devicename_editview);
        nameEdit.addTextChangedListener(new MaxBytesTextWatcher(32, nameEdit));
        regTypeRow = (TableRow) findViewById(R.id.deviceedit_deviceregtype_tablerow);
        regTypeLayout = (LinearLayout) findViewById(R.id.deviceedit_deviceregtype_layout);
        regTypeText = (TextView) findViewById(R.id.deviceedit_deviceregtype_textview);
        regTypeArrow = (ImageView) findViewById(R.id.deviceedit_deviceregtype_arrow);
        // setFieldsEnabled repeats this on every refresh, so the arrow stays hidden in edit mode
        // too.
        if (fromWifiConfig) {
            regTypeArrow.setVisibility(View.INVISIBLE);
        }
        ipDomainAddressRow = (TableRow) findViewById(R.id.deviceedit_ipdomain_address_row);
        ipDomainAddressEdit = (ClearEditText) findViewById(R.id.deviceedit_ipdomain_address_editview);
        ipDomainAddressEdit.addTextChangedListener(new MaxBytesTextWatcher(128, ipDomainAddressEdit));
        ddnsAddressRow = (TableRow) findViewById(R.id.deviceedit_ddns_address_row);
        ddnsAddressEdit = (ClearEditText) findViewById(R.id.deviceedit_ddns_address_editview);
        ddnsAddressEdit.addTextChangedListener(new MaxBytesTextWatcher(128, ddnsAddressEdit));
        ddnsMarkerRow = (TableRow) findViewById(R.id.deviceedit_ddns_marker_row);
        ddnsMarkerText = (TextView) findViewById(R.id.deviceedit_ddns_marker_textview);
        ddnsMarkerEdit = (ClearEditText) findViewById(R.id.deviceedit_ddns_marker_editview);
        ddnsMarkerEdit.addTextChangedListener(new MaxBytesTextWatcher(64, ddnsMarkerEdit));
        portRow = (TableRow) findViewById(R.id.deviceedit_ipdomain_port_row);
        portEdit = (ClearEditText) findViewById(R.id.deviceedit_ipdomain_port_editview);
        ezvizDomainRow = (TableRow) findViewById(R.id.ezviz_domain_tablerow);
        ezvizDomainLayout = (LinearLayout) findViewById(R.id.ezviz_domain_content_layout);
        ezvizDomainText = (TextView) findViewById(R.id.ezviz_domain_content_textview);
        ezvizDomainArrow = (ImageView) findViewById(R.id.ezviz_domain_arrow);

        userNameEdit = (ClearEditText) findViewById(R.id.deviceedit_username_editview);
        userNameEdit.setText("");
        userNameEdit.addTextChangedListener(new MaxBytesTextWatcher(32, userNameEdit));
        passwordEdit = (ClearEditText) findViewById(R.id.deviceedit_password_editview);
        passwordEdit.setText("");
        passwordEdit.addTextChangedListener(new MaxBytesTextWatcher(16, passwordEdit));
        passwordLine = (ImageView) findViewById(R.id.deviceedit_password_line);
        channelCountRow = (TableRow) findViewById(R.id.deviceedit_channel_count_tablerow);
        channelCountEdit = (ClearEditText) findViewById(R.id.deviceedit_channel_count_editview);

        startLiveLayout = (RelativeLayout) findViewById(R.id.deviceconfig_startlive_layout);
        startLiveButton = (Button) findViewById(R.id.deviceedit_startlive_button);
        this.moreImage = (ImageView) this.findViewById(R.id.more_imageview);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        infoTitleText = (TextView) findViewById(R.id.info_textview1);
        infoValueText = (TextView) findViewById(R.id.info_textview2);

        checkDeviceInfoLayout = (LinearLayout) findViewById(R.id.check_device_info_layout);
        checkDeviceText = (TextView) findViewById(R.id.check_device_textview);

        // SADP entries start with these rows INVISIBLE; setFieldsEnabled later switches them to
        // GONE during refreshMode.
        if (fromSadp) {
            regTypeRow.setVisibility(View.INVISIBLE);
            channelCountRow.setVisibility(View.INVISIBLE);
            passwordLine.setVisibility(View.GONE);
        }

    }

    /**
     * The result code is always RESULT_OK; the outcome travels in device_add_status: 0 after a
     * save from SADP, 1 when the user confirms leaving through the exit dialog.
     */
    private void finishWithResult(int result) {
        Intent intent = new Intent();
        intent.putExtra("device_add_status", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Static form used from dialogs and the verification-code listener, which pass the activity
     * explicitly.
     */
    private static void hideSoftKeyboard(Activity activity, EditText editText) {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive()) {
            im.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Pad-mode container for the more panel; its cancel button only closes it, and it also closes
     * on touches outside.
     */
    private void createMoreDialog(View morePopupView) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCustomViewCompat(morePopupView);
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        moreDialog = builder.create();
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setCancelable(true);
    }

    /**
     * Marks the tag of the given type, clearing the other three, then opens the picker: as a
     * dialog in pad mode, otherwise as a bottom popup over rootLayout with the dimming mask added.
     */
    private void updateRegTypeSelection(DateFormats.DdnsType type) {
        ddnsRegTag.setSelected(false);
        ipDomainRegTag.setSelected(false);
        ipServerRegTag.setSelected(false);
        hikConnectRegTag.setSelected(false);
        switch (type) {
            case DDNS:
                ddnsRegTag.setSelected(true);
                break;
            case IP_DOMAIN:
                ipDomainRegTag.setSelected(true);
                break;
            case IPSERVER:
                ipServerRegTag.setSelected(true);
                break;
            case HIK_CONNECT:
                hikConnectRegTag.setSelected(true);
                break;
            default:
                break;
        }

        if (isPadMode) {
            if (regTypeDialog != null) {
                regTypeDialog.show();
            }
        } else {
            regTypePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            // regTypeMask must have no parent here; the popup's dismiss listener removes it, since
            // a second addView of a view that still has a parent throws IllegalStateException.
            rootLayout.addView(regTypeMask);
            // The mask is made visible 200 ms after the popup is shown, through the handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    regTypeMask.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Copies the form into the given device without validation; a null device is ignored. Hidden
     * rows are still read, so values typed for another connection type are kept. For HIK_CONNECT
     * the domain comes from the domain picker text instead of the marker field. Port text "8000"
     * gives 8000, an empty field gives 0, which saveDevice rejects. Control port is always 7071
     * and device type 0; channelCountEdit is not read.
     */
    private void fillDeviceFromInputs(DeviceSession device) {
        if (device != null) {
            String deviceName = nameEdit.getText().toString();
            String typeLabel = regTypeText.getText().toString();
            // Throws if the type label is not one of the supported labels; see findConnectType.
            DateFormats.DdnsType connectType = findConnectType(typeLabel);
            String ipAddress = ipDomainAddressEdit.getText().toString().trim();
            String ddnsAddress = ddnsAddressEdit.getText().toString().trim();
            String ddnsPortOrRooturl = ddnsMarkerEdit.getText().toString().trim();
            if (connectType == DateFormats.DdnsType.HIK_CONNECT) {
                ddnsPortOrRooturl = ezvizDomainText.getText().toString().trim();
            }
            String portText = portEdit.getText().toString();

            int port = 0;
            if (!TextUtils.isEmpty(portText)) {
                port = Integer.valueOf(portText);
            }
            String userName = userNameEdit.getText().toString();
            String password = passwordEdit.getText().toString();

            device.setName(deviceName);
            device.setConnectType(connectType);
            device.setIpAddress(ipAddress);
            device.setServerName(ddnsAddress);
            device.setDomain(ddnsPortOrRooturl);
            device.setPort(port);
            device.setControlPort(7071);
            // The user name is stored through setAddress; isDefaultCredentials and
            // loadDeviceToForm read it back through getAddress.
            device.setAddress(userName);
            device.setPassword(password);
            device.setDeviceType(0);
        }
    }

    /**
     * Shared click handler for the header buttons, the type row, the domain row, the start-live
     * button and the more icon; set up in initListeners.
     */
    private OnClickListener clickListener;

    /**
     * Must run after deviceHelper is created in onCreate, since registerDeviceCallback uses it at
     * once.
     */
    private void initListeners() {
        registerDeviceCallback();
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == leftButton) {
                    hideSoftKeyboard(view);
                    handleBack();
                } else if (view == rightButton) {
                    // In MODE_WRITE the click saves; in MODE_EDIT it switches the form to editing.
                    if (editMode == MODE_WRITE) {
                        actionType = ACTION_SAVE;
                        refreshMode();
                    } else if (editMode == MODE_EDIT) {
                        actionType = ACTION_EDIT;
                        refreshMode();
                    }
                } else if (view == regTypeLayout) {
                    // Opens the picker with the current type pre-marked. This branch is reachable
                    // only when the screen was not opened from Wi-Fi config or SADP, and
                    // refreshMode also makes the row non-clickable in view mode.
                    hideSoftKeyboard(regTypeText);
                    String label = regTypeText.getText().toString();
                    DateFormats.DdnsType connectType = findConnectType(label);
                    updateRegTypeSelection(connectType);
                } else if (view == startLiveButton) {
                    // not activated yet
                    if (currentDevice.getPlaybackIndex() == 0) {
                        Intent intent = new Intent();
                        intent.setClass(LocalDeviceInfoActivity.this, ActivateDeviceActivity.class);
                        // The REQUEST_ACTIVATE result redraws the screen in onActivityResult.
                        startActivityForResult(intent, REQUEST_ACTIVATE);
                    } else {
                        // A playback index other than 0 stores the selected channels for live view
                        // and opens RootActivity on it.
                        saveChannelsAndStartLive();
                    }
                } else if (view == moreImage) {
                    showMorePopup();
                } else if (view == ezvizDomainLayout) {
                    hideSoftKeyboard(ezvizDomainLayout);
                    // Passes the current domain text and whether the device is still unsaved; the
                    // chosen domain comes back through the listener set in registerDeviceCallback.
                    deviceHelper.show(ezvizDomainText.getText().toString().trim(), isNewDevice());
                }
            }
        };

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        // The type picker is never attached for Wi-Fi config or SADP entries, which fix the type
        // to IP_DOMAIN.
        if (!fromWifiConfig && !fromSadp) {
            regTypeLayout.setOnClickListener(clickListener);
        }
        ezvizDomainLayout.setOnClickListener(clickListener);
        startLiveButton.setOnClickListener(clickListener);
        this.moreImage.setOnClickListener(clickListener);

        // Keeps the port within 1..65535 by restoring the text saved in beforeTextChanged.
        // Example: with "6553" shown, typing "6" gives 65536, which is out of range, so "6553" is
        // restored and the cursor moves to the end. Empty or non-numeric text makes
        // Integer.valueOf throw, which is swallowed, so clearing the field is allowed; "0" is
        // reverted.
        portEdit.addTextChangedListener(new TextWatcher() {
            private String temp;
            // Set false just before the restoring setText, so the afterTextChanged call that
            // setText triggers is skipped once instead of checking and restoring again.
            private boolean isChanged = true;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!isChanged) {
                    isChanged = true;
                    return;
                }

                // restore the previous text when the port leaves 1..65535
                try {
                    int num = Integer.valueOf(s.toString());
                    if (num < 1 || num > 65535) {
                        isChanged = false;
                        portEdit.setText(temp);
                        portEdit.setSelection(portEdit.length());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Phone-mode more panel: full screen width, wrap-content height, focusable and dismissed on
     * outside touches. The empty BitmapDrawable background is what lets outside touches dismiss a
     * PopupWindow on older platform versions. Tapping moreMask dismisses the popup, and the
     * dismiss listener detaches the mask so showMorePopup can add it again next time.
     */
    private void setupMorePopup(View contentView) {
        morePopupWindow = new PopupWindow(contentView, getResources().getDisplayMetrics().widthPixels,
                LayoutParams.WRAP_CONTENT, false);
        morePopupWindow.setFocusable(true);
        morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        morePopupWindow.setOutsideTouchable(true);

        // Reads the pad flag from the network state again rather than from isPadMode; the slide
        // animation applies only outside pad mode.
        if (!CustomApplication.getInstance().getNetworkState().isPadMode()) {
            morePopupWindow.setAnimationStyle(R.style.PopupAnimation);
        }

        moreMask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopupWindow.dismiss();

            }
        });

        morePopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                rootLayout.removeView(moreMask);
            }
        });

    }

    /**
     * Single entry point used wherever the connection type changes; it delegates to
     * showFieldsForType.
     */
    private void applyConnectType(DateFormats.DdnsType type) {
        showFieldsForType(type);
    }

    /**
     * Label for the marker row: the domain text for DDNS, the identity text for IPSERVER, empty
     * for the other types, whose marker row is hidden anyway.
     */
    private String getRegTypeHint(DateFormats.DdnsType type) {
        String hint = "";
        switch (type) {
            case DDNS:
                hint = getString(R.string.kDeviceDomain);
                break;
            case IPSERVER:
                hint = getString(R.string.kDeviceIdentity);
                break;
            default:
                break;
        }
        return hint;
    }

    /**
     * When a domain is picked, its name goes to the domain text, its host into the address field
     * and getType() into the port field as text. That port text passes through the range watcher,
     * so a value outside 1..65535 is reverted.
     */
    private void registerDeviceCallback() {
        deviceHelper.setOnDomainSelectedListener(new SelectDomainPopup.OnDomainSelectedListener() {
            @Override
            public void onDomainSelected(DomainItem domain) {
                ezvizDomainText.setText(domain.getName());
                ipDomainAddressEdit.setText("" + domain.getHost());
                portEdit.setText("" + domain.getType());
            }
        });
    }

    /**
     * Pad-mode container for the connection-type picker; cancel only closes it, and it also closes
     * on touches outside.
     */
    private void createRegTypeDialog(View regTypeView) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCustomViewCompat(regTypeView);
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        regTypeDialog = builder.create();
        regTypeDialog.setCanceledOnTouchOutside(true);
        regTypeDialog.setCancelable(true);
    }

    /**
     * Copies at most the first 32 selected channels into LiveMemoryRepository, each tagged with
     * its position in the selection. Example: 40 selected channels give 32 entries at positions 0
     * to 31, and the last 8 are dropped. Then RootActivity opens on live view and this screen
     * finishes.
     */
    private void saveChannelsAndStartLive() {
        ArrayList<MemoryChannel> channels = new ArrayList<MemoryChannel>();
        int i = 0;
        for (LocalChannel channel : currentDevice.getSelectedChannels()) {
            if (i == 32) {
                break;
            }
            channels.add(new MemoryChannel(0, channel.getChannelId(), null, channel.getChannelNo(), channel.getType(), i));
            i++;
        }
        LiveMemoryRepository.getInstance().setChannels(channels);
        goToLiveView();
    }

    /**
     * Phone-mode picker popup with the same width, focus and outside-touch setup as the more
     * popup; it always uses the slide animation. Its mask dismisses it on tap and is detached in
     * the dismiss listener, pairing with the addView in updateRegTypeSelection.
     */
    private void setupRegTypePopup(View contentView) {
        regTypePopup = new PopupWindow(contentView, getResources().getDisplayMetrics().widthPixels,
                LayoutParams.WRAP_CONTENT, false);
        regTypePopup.setAnimationStyle(R.style.PopupAnimation);
        regTypePopup.setFocusable(true);
        regTypePopup.setBackgroundDrawable(new BitmapDrawable());
        regTypePopup.setOutsideTouchable(true);

        regTypeMask = LayoutInflater.from(this).inflate(R.layout.empty_mask_layout, null);
        regTypeMask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regTypePopup != null) {
                    regTypePopup.dismiss();
                }
            }
        });
        regTypePopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                rootLayout.removeView(regTypeMask);
            }
        });
    }

    /**
     * Central state switch. Every branch except ACTION_SAVE sets editMode, fills or keeps the
     * form, applies enablement, redraws the activation area and refreshes title and right button.
     * ACTION_NEW fills defaults, ACTION_VIEW reloads from currentDevice, ACTION_EDIT keeps what
     * the form holds. If saveDevice returns early, actionType stays ACTION_SAVE and editMode
     * MODE_WRITE, so the next right-button click tries to save again.
     */
    private void refreshMode() {
        // Hidden first so branches that do not redraw it, such as ACTION_SAVE, leave no live
        // button during editing.
        startLiveLayout.setVisibility(View.GONE);
        switch (actionType) {
            case ACTION_NEW:
                setEditMode(MODE_WRITE);
                fillDefaultValues();
                setFieldsEnabled(true);
                // With editMode just set to MODE_WRITE, this hides the live area and info line.
                updateActivationStatus();
                regTypeLayout.setClickable(true);
                ezvizDomainLayout.setClickable(true);
                refreshHeader();
                break;
            case ACTION_VIEW:
                setEditMode(MODE_EDIT);
                loadDeviceToForm();
                setFieldsEnabled(false);
                updateActivationStatus();
                regTypeLayout.setClickable(false);
                ezvizDomainLayout.setClickable(false);
                refreshHeader();
                break;
            case ACTION_EDIT:
                setEditMode(MODE_WRITE);
                setFieldsEnabled(true);
                updateActivationStatus();
                regTypeLayout.setClickable(true);
                ezvizDomainLayout.setClickable(true);
                refreshHeader();
                break;
            case ACTION_SAVE:
                saveDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Device id 0 marks a device not yet stored; saveDevice and the domain picker rely on this.
     */
    private boolean isNewDevice() {
        return 0 == currentDevice.getDeviceId();
    }

    /**
     * Builds a fresh DeviceSession from the inputs, rejects port 0 with a toast, keeps the
     * existing id for stored devices and asks DeviceManager.isAddable, showing the translated last
     * error on refusal. Only then are the values copied into currentDevice, which calls
     * DeviceManager.updateDevice, and DeviceSaveTask is started on the thread pool.
     */
    private void saveDevice() {
        hideSoftKeyboard(rightButton);
        DeviceSession newDevice = new DeviceSession();
        fillDeviceFromInputs(newDevice);
        // Port 0 comes only from an empty port field, since the range watcher reverts typed zeros;
        // this also applies to types whose port row is hidden.
        if (newDevice.getPort() == 0) {
            DialogHelper.showToast(this, getString(R.string.kErrorDevicePortNull));
            return;
        }
        boolean isNewDevice;
        if (isNewDevice()) {
            isNewDevice = true;
        } else {
            newDevice.setDeviceId(currentDevice.getDeviceId());
            isNewDevice = false;
        }
        if (!DeviceManager.getInstance().isAddable(newDevice, isNewDevice)) {
            DialogHelper.showMessage(this, ErrorTranslator.getInstance().getErrorMessage(hik.pm.gaia.error.base.ErrorDispatcher.getLastError()));
            return;
        }
        // Clearing fromWifiConfig makes a later back press go straight to the device list without
        // the exit dialog.
        if (fromWifiConfig) {
            fromWifiConfig = false;
        }
        // currentDevice is changed before the background save runs, so a failed add still leaves
        // the form values in it.
        copyDevice(newDevice, currentDevice);
        new DeviceSaveTask(this, currentDevice, isNewDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The live area shows only in MODE_EDIT, with content set by currentDevice.getPlaybackIndex():
     * -1 shows start live with no info line, 0 shows the activate label and a not-activated line,
     * 1 shows start live plus a password-level line when checkPasswordLevel returns 0 or 1. Any
     * other index leaves button and info line as they were.
     */
    private void updateActivationStatus() {
        if (editMode == MODE_EDIT) {
            startLiveLayout.setVisibility(View.VISIBLE);
            switch (currentDevice.getPlaybackIndex()) {
                case -1:
                    startLiveButton.setText(R.string.kStartLiveView);
                    startLiveButton.setTextColor(getResources().getColor(R.color.common_color_black));
                    infoLayout.setVisibility(View.GONE);
                    break;
                case 0: // not activated
                    startLiveButton.setText(R.string.kActivate);
                    startLiveButton.setTextColor(getResources().getColor(R.color.bg_title_color));
                    infoLayout.setVisibility(View.VISIBLE);
                    infoTitleText.setVisibility(View.VISIBLE);
                    infoTitleText.setText(R.string.kNotActivate);
                    infoValueText.setVisibility(View.GONE);
                    break;
                case 1: // activated, show the password level when it is weak
                    startLiveButton.setText(R.string.kStartLiveView);
                    startLiveButton.setTextColor(getResources().getColor(R.color.common_color_black));
                    // The level is computed from the stored password against DEFAULT_USER_NAME;
                    // levels other than 0 and 1 hide the info line.
                    int level = MobileUtility.getInstance().checkPasswordLevel(currentDevice.getPassword(),
                            DEFAULT_USER_NAME);
                    if (level == 0) {
                        infoLayout.setVisibility(View.VISIBLE);
                        infoTitleText.setVisibility(View.VISIBLE);
                        String textview = getResources().getString(R.string.kPasswordLevel) + ":";
                        infoTitleText.setText(textview);
                        infoValueText.setVisibility(View.VISIBLE);
                        infoValueText.setText(R.string.kDanger);
                    } else if (1 == level) {
                        infoLayout.setVisibility(View.VISIBLE);
                        infoTitleText.setVisibility(View.VISIBLE);
                        String textview = getResources().getString(R.string.kPasswordLevel) + ":";
                        infoTitleText.setText(textview);
                        infoValueText.setVisibility(View.VISIBLE);
                        infoValueText.setText(R.string.kWeak);
                    } else {
                        infoLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            startLiveLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both depend on state refreshMode has just set: the title on actionType, the button icon on
     * editMode.
     */
    private void refreshHeader() {
        updateTitle();
        updateEditButtonBackground();
    }

    /**
     * Prepares the form for a new device. The name loop tries sn + 1 = 1, 2, ... up to the device
     * count plus one and keeps the first candidate no stored device uses; if every candidate is
     * taken, the name field is left empty. Example: two devices named with numbers 1 and 2 and a
     * count of 2 make the loop try 1, 2, then keep 3.
     */
    private void fillDefaultValues() {
        // pick the first "<prefix> NN" name not used by another device
        String deviceName = "";
        int sn = 0;
        for (sn = 0; sn < DeviceManager.getInstance().getDeviceCount() + 1; sn++) {
            deviceName = defaultNamePrefix + " " + StringUtils2.padTwoDigits(sn + 1);
            boolean found = false;
            for (DeviceSession device : DeviceManager.getInstance().getDevices()) {
                if (deviceName.equals(device.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                break;
            }
            deviceName = "";
        }
        nameEdit.setText(deviceName);
        // The last type chosen in the picker, persisted by initRegTypePanel's click handler; it is
        // used only when the screen was opened neither from Wi-Fi config nor from SADP.
        int connectTypeCode = DeviceConfig.getInstance().getLastRegMode();
        ipDomainAddressEdit.setText("");
        ddnsAddressEdit.setText("");
        ddnsMarkerEdit.setText("");
        // Defaults for a fresh form: port 8000, channel count 1, all text fields empty.
        portEdit.setText(String.valueOf(8000));
        userNameEdit.setText("");
        passwordEdit.setText("");
        channelCountEdit.setText(String.valueOf(1));

        // Devices handed over from Wi-Fi config or SADP take name and address from currentDevice's
        // IP and its port, and always use IP_DOMAIN, whatever the last stored mode was.
        if (fromWifiConfig) {
            nameEdit.setText(currentDevice.getIpAddress());
            ipDomainAddressEdit.setText(currentDevice.getIpAddress());
            portEdit.setText(String.valueOf(currentDevice.getPort()));
            applyConnectType(DateFormats.DdnsType.IP_DOMAIN);
        } else if (fromSadp) {
            nameEdit.setText(String.valueOf(currentDevice.getIpAddress()));
            ipDomainAddressEdit.setText(currentDevice.getIpAddress());
            portEdit.setText(String.valueOf(currentDevice.getPort()));
            applyConnectType(DateFormats.DdnsType.IP_DOMAIN);
        } else {
            applyConnectType(DateFormats.DdnsType.fromCode(connectTypeCode));
        }
    }

    /**
     * 初始化more里的布局
     *
     */
    private void initMorePanel() {
        // Builds the more panel once per screen. The video-password entry is hidden when
        // currentDevice.getLastError() is 0; below API 17 remote config is greyed out, labelled as
        // unsupported and ignored on click. Every click on the panel, including cancel in phone
        // mode, ends by posting a dismissal of whichever container exists, so the action starts
        // first and the panel closes afterwards.
        View morePopupView = LayoutInflater.from(this).inflate(R.layout.localdevice_more_layout, null);
        remoteConfigItem = (RelativeLayout) morePopupView.findViewById(R.id.remote_config_layout);
        videoPasswordItem = (RelativeLayout) morePopupView.findViewById(R.id.videoPassword_control_layout);
        remoteControlItem = (RelativeLayout) morePopupView.findViewById(R.id.remote_control_layout);
        moreMask = LayoutInflater.from(this).inflate(R.layout.empty_mask_layout, null);
        moreCancelButton = (Button) morePopupView.findViewById(R.id.more_cancel);
        remoteConfigText = (TextView) morePopupView.findViewById(R.id.remote_config_text);
        if (currentDevice.getLastError() == 0) {
            videoPasswordItem.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT < 17) {
            morePopupView.findViewById(R.id.remote_config_text).setEnabled(false);
            morePopupView.findViewById(R.id.more_web_tag).setEnabled(false);
            remoteConfigText.setText(getString(R.string.kRemoteConfig) + "("
                    + getString(R.string.kSystemVersionNotSupport) + ")");
        }
        OnClickListener moreClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == remoteConfigItem) {
                    // Below API 17 the entry still dismisses the panel, because the return only
                    // skips openLocalConfig, not the posted dismissal below.
                    if (Build.VERSION.SDK_INT < 17) {
                        return;
                    }
                    openLocalConfig();
                }

                if (v == remoteControlItem) {
                    startActivationCheck();
                }

                if (v == videoPasswordItem) {
                    Logger.info("LocalDeviceInfoActivity", "点击了设置验证码");
                    createVerifyCodeDialog().show();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (morePopupWindow != null) {
                            morePopupWindow.dismiss();
                        }
                        if (moreDialog != null) {
                            moreDialog.dismiss();
                        }
                    }
                });
            }
        };

        remoteControlItem.setOnClickListener(moreClickListener);
        remoteConfigItem.setOnClickListener(moreClickListener);
        videoPasswordItem.setOnClickListener(moreClickListener);
        // In pad mode the dialog's own negative button replaces the panel's cancel button, which
        // is hidden.
        if (isPadMode) {
            moreCancelButton.setVisibility(View.GONE);
            createMoreDialog(morePopupView);
        } else {
            moreCancelButton.setOnClickListener(moreClickListener);
            setupMorePopup(morePopupView);
        }
    }

    /**
     * 初始化注册布局
     *
     */
    private void initRegTypePanel() {
        // Builds the connection-type picker. The HIK_CONNECT entry is hidden when
        // CloudAddressManager.getBitrate() returns 248, the DDNS entry when the theme's default
        // DDNS server is NO_DDNS. Choosing an entry that is not already marked marks it, switches
        // visible rows, stores the type code as the last mode for future new devices and clears
        // fields tied to the new type.
        View regTypeView = LayoutInflater.from(this).inflate(R.layout.localdevice_reg_type_layout, null);

        hikConnectRegLayout = (RelativeLayout) regTypeView.findViewById(R.id.reg_type_hik_connect_ddns_layout);
        hikConnectRegLine = (View) regTypeView.findViewById(R.id.reg_type_hik_connect_ddns_line);
        if (CloudAddressManager.getInstance().getBitrate() == 248) {
            hikConnectRegLayout.setVisibility(View.GONE);
            hikConnectRegLine.setVisibility(View.GONE);
        }
        ddnsRegLayout = (RelativeLayout) regTypeView.findViewById(R.id.reg_type_hiddns_layout);
        ddnsRegLine = (View) regTypeView.findViewById(R.id.reg_type_hiddns_line);
        if (ThemeConfig.defaultDdns == DdnsConfig.DdnsServer.NO_DDNS) {
            ddnsRegLayout.setVisibility(View.GONE);
            ddnsRegLine.setVisibility(View.GONE);
        }
        ipDomainRegLayout = (RelativeLayout) regTypeView.findViewById(R.id.reg_type_ipdomain_layout);
        ipServerRegLayout = (RelativeLayout) regTypeView.findViewById(R.id.reg_type_ipserver_layout);

        ddnsRegTag = (ImageView) regTypeView.findViewById(R.id.reg_type_hiddns_tag);
        hikConnectRegTag = (ImageView) regTypeView.findViewById(R.id.reg_type_hik_connect_ddns_tag);
        ipDomainRegTag = (ImageView) regTypeView.findViewById(R.id.reg_type_ipdomain_tag);
        ipServerRegTag = (ImageView) regTypeView.findViewById(R.id.reg_type_ipserver_tag);
        regTypeCancelButton = (Button) regTypeView.findViewById(R.id.reg_type_cancel);
        OnClickListener regTypeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The HIK_CONNECT check stands apart from the else-if chain below, but v matches
                // at most one view, so at most one branch runs per click. Tapping the already
                // marked entry, or cancel, changes nothing and only closes the picker.
                if (v == hikConnectRegLayout && !hikConnectRegTag.isSelected()) {
                    hikConnectRegTag.setSelected(true);
                    ddnsRegTag.setSelected(false);
                    ipDomainRegTag.setSelected(false);
                    ipServerRegTag.setSelected(false);
                    applyConnectType(DateFormats.DdnsType.HIK_CONNECT);
                    DeviceConfig.getInstance().setLastRegMode(DateFormats.DdnsType.HIK_CONNECT.getCode());
                    // Cleared because HIK_CONNECT saves the domain text instead of the marker
                    // field.
                    ddnsMarkerEdit.setText("");
                }
                if (v == ddnsRegLayout && !ddnsRegTag.isSelected()) {
                    hikConnectRegTag.setSelected(false);
                    ddnsRegTag.setSelected(true);
                    ipDomainRegTag.setSelected(false);
                    ipServerRegTag.setSelected(false);
                    applyConnectType(DateFormats.DdnsType.DDNS);
                    DeviceConfig.getInstance().setLastRegMode(DateFormats.DdnsType.DDNS.getCode());
                    ddnsMarkerEdit.setText("");
                } else if (v == ipDomainRegLayout && !ipDomainRegTag.isSelected()) {
                    hikConnectRegTag.setSelected(false);
                    ddnsRegTag.setSelected(false);
                    ipDomainRegTag.setSelected(true);
                    ipServerRegTag.setSelected(false);
                    applyConnectType(DateFormats.DdnsType.IP_DOMAIN);
                    DeviceConfig.getInstance().setLastRegMode(DateFormats.DdnsType.IP_DOMAIN.getCode());
                    // IP_DOMAIN starts with an empty address; port keeps its value.
                    ipDomainAddressEdit.setText("");
                } else if (v == ipServerRegLayout && !ipServerRegTag.isSelected()) {
                    hikConnectRegTag.setSelected(false);
                    ddnsRegTag.setSelected(false);
                    ipDomainRegTag.setSelected(false);
                    ipServerRegTag.setSelected(true);
                    applyConnectType(DateFormats.DdnsType.IPSERVER);
                    DeviceConfig.getInstance().setLastRegMode(DateFormats.DdnsType.IPSERVER.getCode());
                    // IPSERVER uses both the server and marker fields, so both start empty.
                    ddnsAddressEdit.setText("");
                    ddnsMarkerEdit.setText("");
                }
                // Posted so the selection handling above finishes before the container closes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (regTypePopup != null) {
                            regTypePopup.dismiss();
                        }
                        if (regTypeDialog != null) {
                            regTypeDialog.dismiss();
                        }
                    }
                });

            }
        };
        hikConnectRegLayout.setOnClickListener(regTypeClickListener);
        ddnsRegLayout.setOnClickListener(regTypeClickListener);
        ipDomainRegLayout.setOnClickListener(regTypeClickListener);
        ipServerRegLayout.setOnClickListener(regTypeClickListener);
        if (isPadMode) {
            regTypeCancelButton.setVisibility(View.GONE);
            createRegTypeDialog(regTypeView);
        } else {
            regTypeCancelButton.setOnClickListener(regTypeClickListener);
            setupRegTypePopup(regTypeView);
        }
    }

    /**
     * more操作菜单点击
     */
    private void showMorePopup() {
        // Shows the panel built in initMorePanel; in phone mode the mask is attached on each show
        // and detached by the popup's dismiss listener.
        if (isPadMode) {
            if (moreDialog != null) {
                moreDialog.show();
            }
        } else {
            morePopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            rootLayout.addView(moreMask);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moreMask.setVisibility(View.VISIBLE);
                }
            }, 200);

        }
    }

    /**
     * Fills every field from currentDevice. The stored domain goes into both the marker field and
     * the domain text, because fillDeviceFromInputs reads it from one or the other depending on
     * type. The channel count shown is the number of selected channels, and applyConnectType runs
     * last so rows and type label match the stored type.
     */
    private void loadDeviceToForm() {
        DeviceSession device = currentDevice;
        String deviceName = device.getName();
        DateFormats.DdnsType connectType = device.getConnectType();
        String ipAddress = device.getIpAddress();
        String ddnsServerAddress = device.getServerName();
        String ddnsPortOrRooturl = device.getDomain();
        int port = device.getPort();
        String userName = device.getAddress();
        String password = device.getPassword();
        int channelCount = device.getSelectedChannels().size();

        nameEdit.setText(deviceName);
        ipDomainAddressEdit.setText(ipAddress);
        ddnsAddressEdit.setText(ddnsServerAddress);
        ddnsMarkerEdit.setText(ddnsPortOrRooturl);
        ezvizDomainText.setText(ddnsPortOrRooturl);
        portEdit.setText(String.valueOf(port));
        userNameEdit.setText(userName);
        passwordEdit.setText(password);
        channelCountEdit.setText(String.valueOf(channelCount));
        applyConnectType(connectType);
    }

    /**
     * IP_DOMAIN shows address and port; the other three types hide the port row, so their port
     * value comes from what is already in the field.
     */
    private void showIpDomainFields() {
        ipDomainAddressRow.setVisibility(View.VISIBLE);
        portRow.setVisibility(View.VISIBLE);
        ezvizDomainRow.setVisibility(View.GONE);
        ddnsAddressRow.setVisibility(View.GONE);
        ddnsMarkerRow.setVisibility(View.GONE);
    }

    /**
     * DDNS shows only the marker row, labelled through getRegTypeHint.
     */
    private void showDdnsMarkerFields() {
        ddnsMarkerRow.setVisibility(View.VISIBLE);
        ezvizDomainRow.setVisibility(View.GONE);
        ddnsAddressRow.setVisibility(View.GONE);
        ipDomainAddressRow.setVisibility(View.GONE);
        portRow.setVisibility(View.GONE);
    }

    /**
     * HIK_CONNECT shows only the domain picker row.
     */
    private void showHikConnectFields() {
        ezvizDomainRow.setVisibility(View.VISIBLE);
        ddnsMarkerRow.setVisibility(View.GONE);
        ddnsAddressRow.setVisibility(View.GONE);
        ipDomainAddressRow.setVisibility(View.GONE);
        portRow.setVisibility(View.GONE);
    }

    /**
     * IPSERVER shows the server address and marker rows.
     */
    private void showIpServerFields() {
        ddnsAddressRow.setVisibility(View.VISIBLE);
        ddnsMarkerRow.setVisibility(View.VISIBLE);
        ezvizDomainRow.setVisibility(View.GONE);
        ipDomainAddressRow.setVisibility(View.GONE);
        portRow.setVisibility(View.GONE);
    }

    private void updateEditButtonBackground() {
        switch (editMode) {
            case MODE_EDIT:
                rightButton.setBackgroundResource(R.drawable.device_edit_s);
                break;
            case MODE_WRITE:
                rightButton.setBackgroundResource(R.drawable.device_save_s);
                break;
            default:
                break;
        }
    }

    /**
     * Title follows actionType; ACTION_SAVE shares the view title, although refreshMode does not
     * refresh the header in that case.
     */
    private void updateTitle() {
        switch (actionType) {
            case ACTION_NEW:
                titleView.setText(R.string.kAddDevice);
                break;
            case ACTION_VIEW:
            case ACTION_SAVE:
                titleView.setText(R.string.kDeviceInfo);
                break;
            case ACTION_EDIT:
                titleView.setText(R.string.kEditDevice);
                break;
            default:
                break;
        }
    }

    /**
     * Shown on back only for Wi-Fi config or SADP entries. Confirming from SADP returns status 1
     * to the caller, otherwise it opens the device list; cancel keeps the screen open.
     */
    private CustomDialog createExitDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.kPrompt);
        customBuilder.setMessage(getResources().getString(R.string.kCancleConfig));
        customBuilder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (fromSadp) {
                    finishWithResult(1);
                } else {
                    goToDeviceList();
                }
            }
        });
        customBuilder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return customBuilder.create();
    }

    /**
     * Opens RootActivity on the device menu through switch_to_fragment and closes this screen.
     */
    private void goToDeviceList() {
        Intent intent = new Intent();
        intent.setClass(this, RootActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("switch_to_fragment", MenuType.MENU_DEVICES);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Opens RootActivity on live view with is_need_replay_liveview set, then closes this screen;
     * channels must already be stored in LiveMemoryRepository.
     */
    private void goToLiveView() {
        Intent intent = new Intent();
        intent.setClass(this, RootActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_need_replay_liveview", true);
        bundle.putSerializable("switch_to_fragment", MenuType.MENU_LIVE_VIEW);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * back operate
     */
    private void handleBack() {
        // saveDevice clears fromWifiConfig, so after a save from Wi-Fi config back goes straight
        // to the device list.
        if (fromWifiConfig || fromSadp) {
            createExitDialog().show();
        } else {
            goToDeviceList();
        }
    }

    /**
     * openlocalconfig
     */
    private void openLocalConfig() {
        // Its result is handled under REQUEST_LOCAL_CONFIG, which refreshes the password field.
        Intent localIntent = new Intent();
        localIntent.setClass(LocalDeviceInfoActivity.this, LocalDeviceConfigActivity.class);
        startActivityForResult(localIntent, REQUEST_LOCAL_CONFIG);
    }

    /**
     * Maps a type to its visible rows, marker label and type text. regTypeText must get the label
     * here, because fillDeviceFromInputs and the picker read the type back from it through
     * findConnectType.
     */
    protected void showFieldsForType(DateFormats.DdnsType type) {
        switch (type) {
            case DDNS:
                showDdnsMarkerFields();
                break;
            case IP_DOMAIN:
                showIpDomainFields();
                break;
            case IPSERVER:
                showIpServerFields();
                break;
            case HIK_CONNECT:
                showHikConnectFields();
                break;
            default:
                break;
        }
        ddnsMarkerText.setText(getRegTypeHint(type));// reset hint when the device type changes
        regTypeText.setText(type.getLabel());
    }

    /**
     * Copies connection fields, but not id, device type or note, from the form-built device into
     * the target, then passes it to DeviceManager.updateDevice with whether the name differs.
     * from.getName() is non-null when from comes from fillDeviceFromInputs; a null target name
     * counts as changed.
     */
    public void copyDevice(DeviceSession from, DeviceSession to) {
        boolean nameChanged = false;
        if (!from.getName().equals(to.getName())) {
            nameChanged = true;
        }
        to.setName(from.getName());
        to.setConnectType(from.getConnectType());
        to.setIpAddress(from.getIpAddress());
        to.setServerName(from.getServerName());
        to.setDomain(from.getDomain());
        to.setPort(from.getPort());
        to.setControlPort(from.getControlPort());
        to.setAddress(from.getAddress());
        to.setPassword(from.getPassword());
        DeviceManager.getInstance().updateDevice(to, nameChanged);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ACTIVATE:
                if (resultCode == RESULT_OK) {
                    // Redraws with the current actionType, so the activation area shows the
                    // updated playback index.
                    refreshMode();
                    if (data != null) {
                        // A missing extra reads as 0 and so shows the success toast.
                        int status = data.getIntExtra("activate_status", 0);
                        if (status == 0) {

                            ToastUtil.makeCenteredToast(this, R.string.kActivateSuccessful, 0).show();
                        } else {
                            ToastUtil.makeCenteredToast(this, R.string.kAlreadyActivate, 0).show();
                        }
                    }
                }
                break;
            case REQUEST_LOCAL_CONFIG:
                // Runs whatever the result code, copying currentDevice's password back into the
                // field.
                passwordEdit.setText(currentDevice.getPassword());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localdevice_info_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing action extra opens the screen as a new-device form.
            actionType = intent.getIntExtra("device_action_key", ACTION_NEW);
            fromWifiConfig = intent.getBooleanExtra("from_wifi_config_key", false);
            fromSadp = intent.getBooleanExtra("from_sadp_key", false);
        }
        defaultNamePrefix = getString(R.string.kNewDevice);
        // Must exist before initListeners, whose registerDeviceCallback sets its listener.
        deviceHelper = new SelectDomainPopup(this, rootLayout, handler);
        isPadMode = CustomApplication.getInstance().getNetworkState().isPadMode();

        // Order matters: views first, then listeners, then the two panels (which need isPadMode),
        // and refreshMode last, since it uses all of them.
        initViews();
        initListeners();
        initRegTypePanel();
        initMorePanel();
        refreshMode();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes back so it follows the same path as the header back button, including the exit
        // dialog for Wi-Fi config and SADP entries.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Saves the code entered in the video-password dialog on a new plain thread. The device is
     * fetched again from DeviceManager by currentDevice's id, and only when its getLastError() is
     * 1 is the trimmed code stored as its note and persisted through updateDevice with the
     * name-change flag false; otherwise the input is dropped without feedback.
     */
    private class PasswordSaveListener implements android.content.DialogInterface.OnClickListener {
        private EditText verifyCodeEdit;

        public PasswordSaveListener(EditText passwordedit) {
            verifyCodeEdit = passwordedit;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            hideSoftKeyboard(LocalDeviceInfoActivity.this, verifyCodeEdit);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceSession device = DeviceManager.getInstance().getDevice(currentDevice.getDeviceId());
                    if (device.getLastError() == 1) {
                        device.setNote(verifyCodeEdit.getText().toString().trim());
                        DeviceManager.getInstance().updateDevice(device, false);
                    }
                }
            }).start();
        }
    }
}
