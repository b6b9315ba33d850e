/*
 * Shows the locally stored devices in a list, with a pop-up list of ways to add a device and a
 * selection mode for sharing chosen devices as a QR code. onCreateView finds the views and binds
 * the listeners, and onStart reloads the device list from DeviceManager. The right title button,
 * the pop-up rows and the generate bar move the screen between NORMAL and SELECT_DEVICE through
 * the shared viewMode field, and each change is followed by updateViewMode. The QR dialog has two
 * steps, password then save, and the text on its positive button records which step it is in.
 * Permission requests use codes 10 and 8, and onPermissionsResult handles the same codes.
 */
package com.talbemex.hyuvms.ui.control.devices;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.DeviceConfig;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.devicecontrol.QRCodeBusiness;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.manager.api.UpgradeObserver;
import com.talbemex.hyuvms.manager.upgrade.UpgradeObserverHub;
import com.talbemex.hyuvms.entity.DeviceItem;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.ClearEditText;
import com.talbemex.hyuvms.ui.component.QrCodeDialog;
import com.talbemex.hyuvms.ui.component.ScanRusultCheckBox;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;
import com.talbemex.hyuvms.ui.control.devices.qrcode.CaptureActivity;
import com.talbemex.hyuvms.ui.control.devices.sadp.SADPDeviceListActivity;
import com.talbemex.hyuvms.ui.control.devices.upgrade.UpgradeDeviceActivity;
import com.talbemex.hyuvms.ui.control.devices.wifi.WiFiDeviceSerialActivity;
import com.talbemex.hyuvms.ui.control.main.BaseFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.permission.CameraStoragePermission;
import com.talbemex.hyuvms.ui.control.permission.GrantResultChecker;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.permission.StoragePermission;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.common.error.ErrorTranslator;

import java.util.ArrayList;
import java.util.List;

public class LocalDeviceListFragment extends BaseFragment {

    private ListView deviceListView;

    private DeviceListAdapter deviceAdapter;

    private ListView scanListView;

    private AddMethodAdapter addMethodAdapter;

    private LinearLayout newVersionHintLayout;

    /**
     * Backing list shared with DeviceListAdapter. refreshDevices and removeDevice change it in
     * place, so the adapter sees the changes; assigning a new list here would leave the adapter on
     * the old one.
     */
    private List<DeviceSession> devices = new ArrayList<>();

    /**
     * Shared with AddMethodAdapter. loadScanItems fills it from R.array.scan_list before that
     * adapter is built.
     */
    private List<ScanItem> scanItems = new ArrayList<>();

    private FrameLayout deviceLayout;

    private LinearLayout scanLayout;

    private ImageView rightButton;

    /**
     * Decides what row taps, long presses and the right button do. After each assignment,
     * updateViewMode must run to bring the title bar, the generate bar and the adapter into line.
     */
    private ViewMode viewMode = ViewMode.NORMAL;

    private TextView titleText;

    private FrameLayout leftButtonLayout;

    private FrameLayout headerLayout;

    /**
     * Created in onPreExecute of the delete check task and dismissed in its onPostExecute.
     */
    private Dialog waitDialog;

    private LinearLayout generateQrLayout;

    /**
     * Built the first time showQrDialog runs and reused on later openings, together with
     * qrDialogView.
     */
    private QrCodeDialog qrDialog;

    /**
     * Icon drawn into the QR image: the plain icon for the first code and the lock icon once a
     * password is applied. saveQrImage reuses whichever value was set last.
     */
    private int qrIconResId;

    /**
     * Rebuilt on every tap of the generate bar from the adapter's checked items. Both QR codes
     * serialize this list.
     */
    private List<DeviceItem> selectedDevices = new ArrayList<>();

    /**
     * Inflated once with no parent in onCreateView and handed to the dialog builder as its custom
     * view.
     */
    private LinearLayout qrDialogView;

    private ImageView qrImageView;

    private ClearEditText passwordEdit;

    private AlwaysMarqueeTextView noLockText;

    private AlwaysMarqueeTextView addQrHintView;

    private LinearLayout lockedHintLayout;

    /**
     * Confirm callback of the delete dialog, built once in onCreate and passed to every long-press
     * dialog.
     */
    private DialogHelper.ConfirmAction deleteAction;

    private TextView checkedCountText;

    /**
     * A no-argument Handler is tied to the looper of the thread that creates the fragment. Upgrade
     * callbacks post their view changes through it so those changes run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Registered at the end of bindListeners and removed in onDestroyView, so the hub no longer
     * calls into views of a destroyed layout.
     */
    private UpgradeObserver.DeviceChangeListener upgradeStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On confirm, the device is looked up by id. When its audio mode is 1, isPlayable runs on
        // the thread pool; only a true result removes the row, and a false one shows the last
        // dispatched error as a toast. For any other mode the device is deleted from DeviceManager
        // and its row is removed at once.
        deleteAction = new DialogHelper.ConfirmAction() {

            @Override
            public void onConfirm(long deviceId) {
                final DeviceSession device = DeviceManager.getInstance().getDevice(deviceId);
                if (device.getAudioMode() == 1) {
                    new AsyncTask<Object, Boolean, Boolean>() {
                        // Captured on the worker thread so that onPostExecute can translate it on
                        // the UI thread.
                        private hik.pm.gaia.error.base.ErrorPair errorPair;

                        @Override
                        protected void onPreExecute() {
                            waitDialog = DialogHelper.createWaitDialog(getActivity(), false, false);
                        }

                        @Override
                        protected Boolean doInBackground(Object... params) {
                            if (LocalDeviceBusiness.getInstance().isPlayable(device)) {
                                return true;
                            }
                            // Read right after the failed check, so that the error belongs to this
                            // check.
                            errorPair = hik.pm.gaia.error.base.ErrorDispatcher.getLastError();
                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // Dismissed before the result branch, so the wait dialog closes
                            // whether the check succeeds or fails.
                            waitDialog.dismiss();
                            if (result == false) {
                                String toastMsg = ErrorTranslator.getInstance().getErrorMessage(errorPair);
                                ToastUtil.makeCenteredToast(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                removeDevice(device.getDeviceId());
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Removes the device from the manager first, then its row from the shared
                    // list.
                    DeviceManager.getInstance().deleteDevice(deviceId);
                    removeDevice(deviceId);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablets lock to sensor landscape and phones to portrait. The same tablet test below
        // decides which title bar holds titleText and rightButton, and updateViewMode later
        // changes those references.
        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
            super.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            super.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setCurrentMenu(MenuType.MENU_DEVICES);
        View view = inflater.inflate(R.layout.local_devices_fragment, container, false);
        FrameLayout titleBarLayout = getRootActivity().getTitleBarLayout();
        RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.devices_title_layout);
        headerLayout = getRootActivity().getHeaderLayout();
        leftButtonLayout = (FrameLayout) titleBarLayout.findViewById(R.id.content_left_button);
        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
            // On tablets the activity's shared title bar is used and the fragment's own title
            // layout is hidden. Phones do the reverse and keep the header visible.
            titleBarLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            titleText = (TextView) titleBarLayout.findViewById(R.id.content_title);
            rightButton = (ImageView) titleBarLayout.findViewById(R.id.content_right_button);
            // The shared title button belongs to the activity, so the add icon is set on it here.
            rightButton.setBackgroundResource(R.drawable.device_add_selector);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleBarLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            titleText = (TextView) view.findViewById(R.id.device_title_textview);
            rightButton = (ImageView) view.findViewById(R.id.device_right_button);
        }
        titleText.setText(getString(R.string.kDeviceManage));
        deviceLayout = (FrameLayout) view.findViewById(R.id.local_device_layout);

        // Detached view built once. The QR dialog later shows it as its custom view, and the
        // fields below are read from it.
        qrDialogView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.localdevice_show_qrcode_dialog2, null);
        qrImageView = (ImageView) qrDialogView.findViewById(R.id.qrcode_iv);
        passwordEdit = (ClearEditText) qrDialogView.findViewById(R.id.qrcode_password_edittext);
        // Wraps the whole hint in a 12 dip AbsoluteSizeSpan (the true argument means dip), so the
        // hint is drawn smaller than typed text.
        SpannableString ss = new SpannableString(passwordEdit.getHint());
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordEdit.setHint(new SpannedString(ss));
        noLockText = (AlwaysMarqueeTextView) qrDialogView.findViewById(R.id.qrcode_nolock_textview);
        // setFlags replaces all paint flags with underline alone, which clears anti-aliasing, so
        // anti-aliasing is turned back on in the next line.
        noLockText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noLockText.getPaint().setAntiAlias(true);
        lockedHintLayout = (LinearLayout) qrDialogView.findViewById(R.id.qrcode_locked_hint_layout);
        addQrHintView = (AlwaysMarqueeTextView) qrDialogView.findViewById(R.id.add_qrcode_hint_textview);

        generateQrLayout = (LinearLayout) view.findViewById(R.id.device_generateQR_ll);
        // Hidden until SELECT_DEVICE mode shows it.
        generateQrLayout.setVisibility(View.GONE);
        checkedCountText = (TextView) view.findViewById(R.id.tv_scan_result_num);

        deviceListView = (ListView) view.findViewById(R.id.local_device_listview);
        deviceAdapter = new DeviceListAdapter(getRootActivity(), devices);
        deviceListView.setAdapter(deviceAdapter);

        scanLayout = (LinearLayout) view.findViewById(R.id.ll_scan);
        scanListView = (ListView) view.findViewById(R.id.lv_scanlist);
        // Fills scanItems before the adapter wraps it, so the first layout already has every
        // title.
        loadScanItems();
        addMethodAdapter = new AddMethodAdapter(getRootActivity(), scanItems);
        scanListView.setAdapter(addMethodAdapter);

        newVersionHintLayout = (LinearLayout) view.findViewById(R.id.devie_new_version_hint_layout);
        // Covers a hub that was already paused when the view was built. Later pause and resume
        // changes arrive through upgradeStateListener.
        if (UpgradeObserverHub.getInstance().isPaused()) {
            newVersionHintLayout.setVisibility(View.VISIBLE);
        }

        // Runs after every view is found, because the listeners read these fields.
        bindRightButton();
        bindListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so changes made in the activities opened from this screen show up
        // when the user returns.
        refreshDevices();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the views the listener touches are torn down.
        UpgradeObserverHub.getInstance().removeStateListener(upgradeStateListener);
        super.onDestroyView();
    }

    @Override
    public void refreshData() {
    }

    private void bindListeners() {
        // A tap on the area behind the list closes the add-method pop-up.
        deviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanLayout.getVisibility() == View.VISIBLE) {
                    hideScanLayout();
                }
            }
        });
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the pop-up is open, the first tap only closes it, without selecting or
                // opening a device.
                if (scanLayout.getVisibility() == View.VISIBLE) {
                    hideScanLayout();
                    return;
                }
                DeviceSession device = devices.get(position);
                switch (viewMode) {
                    case SELECT_DEVICE:
                        toggleDeviceSelection(view, position);
                        break;
                    case NORMAL:
                    default:
                        if (device != null) {
                            openDeviceInfo(device);
                        }
                        break;
                }
            }
        });

        scanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The pop-up closes before dispatch. A row is matched by comparing its title with
                // localized strings, so the entries of R.array.scan_list must equal these
                // resources exactly, and a title that matches none does nothing.
                hideScanLayout();
                ScanItem item = addMethodAdapter.getMethodItem(position);
                if (item != null) {
                    if (item
                            .getTitle()
                            .equals(getActivity().getResources().getString(
                                    R.string.kManuallyAdd))) {
                        openManualAdd();
                    } else if (item.getTitle().equals(getActivity().getResources().getString(R.string.kSweep))){
                        // Request code 10 is also handled in onPermissionsResult, which opens the
                        // same scanner when the grant comes back through that path.
                        CameraStoragePermission.checkAndRequestCameraStorage(getRootActivity(), new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                openScanCapture();
                            }
                        }, 10);
                    } else if (item.getTitle().equals(getActivity().getResources().getString(R.string.kWifiAdd)) ){
                        openWifiAdd();
                    }else if (item.getTitle().equals(getActivity().getResources().getString(R.string.kOnlineDevice))){
                        openOnlineDevices();
                    }else if(item.getTitle().equals(getActivity().getResources().getString(R.string.kGenerateQRCode))){
                        enterSelectMode();
                    }
                }
            }
        });

        deviceListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {

                        // A long press also closes the pop-up. Returning true consumes the press,
                        // so no item click follows it.
                        hideScanLayout();
                        switch (viewMode) {
                            case SELECT_DEVICE:
                                // do nothing
                                break;
                            case NORMAL:
                            default:
                                DeviceSession device = devices.get(position);
                                if (device != null) {
                                    // The dialog shows the device name and passes its id to
                                    // deleteAction on confirm.
                                    DialogHelper.createDeleteConfirmDialog(deleteAction,
                                            getRootActivity(), device.getName(), device.getDeviceId()).show();
                                }
                                break;
                        }
                        return true;
                    }
                });

        generateQrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that devices from an earlier share are not carried over.
                selectedDevices.clear();
                List<DeviceItem> items = deviceAdapter.getCheckedDevices();
                for (DeviceItem item: items) {
                    if (item.isChecked()) {
                        selectedDevices.add(item);
                    }
                }
                // Leaves select mode before opening the dialog, which resets the adapter's checks
                // and sets the counter to (0). The chosen items stay in selectedDevices for the
                // dialog.
                if (selectedDevices.size() > 0) {
                    viewMode = ViewMode.NORMAL;
                    updateViewMode();
                    showQrDialog();
                } else {
                    ToastUtil.showToast(getContext(), R.string.kSelectAtLeastOneDevice, Toast.LENGTH_SHORT);
                }
            }
        });

        // Both callbacks post through handler rather than touching the view directly. A pause
        // shows the new-version hint and a resume hides it; the available flag is not read.
        upgradeStateListener = new UpgradeObserver.DeviceChangeListener() {
            @Override
            public void onPause(boolean available) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        newVersionHintLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResume() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        newVersionHintLayout.setVisibility(View.GONE);
                    }
                });
            }
        };
        UpgradeObserverHub.getInstance().addStateListener(upgradeStateListener);

        // Tapping the hint opens the device upgrade screen.
        newVersionHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getRootActivity(), UpgradeDeviceActivity.class);
                startActivity(intent);
            }
        });
    }

    private void showQrDialog() {
        qrIconResId = R.mipmap.about_bg;
        // First QR code is generated without a password
        String shareQrContent = QRCodeBusiness.getInstance().serializeItems(selectedDevices, "");
        Bitmap qrBitmap = generateQrBitmap(shareQrContent, qrIconResId, true);
        // The dialog and its cancel handler are built once, but the positive and skip-link
        // handlers below are set again on every call.
        if (qrDialog == null) {
            QrCodeDialog.Builder builder = new QrCodeDialog.Builder(getRootActivity());
            builder.setCustomView(qrDialogView);
            // The positive handler is left null here; the working handler is attached below
            // through getPositiveButton.
            builder.setPositiveButton(R.string.kNext, null)
                    .setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel recycles the bitmap shown in the image view when it is
                            // present and not already recycled.
                            if (((BitmapDrawable)qrImageView.getDrawable()).getBitmap() != null && !((BitmapDrawable)qrImageView.getDrawable()).getBitmap().isRecycled()) {
                                ((BitmapDrawable)qrImageView.getDrawable()).getBitmap().recycle();
                            }
                        }
                    });
            qrDialog = builder.create();
        }
        // On failure the toast is shown and the dialog is cancelled. Otherwise the faded code is
        // shown with the password step.
        if (qrBitmap == null) {
            ToastUtil.showToast(getContext(), R.string.kGenerateQRCodeFail, Toast.LENGTH_LONG);
            qrDialog.cancel();
        } else {
            qrImageView.setImageBitmap(qrBitmap);
            showPasswordState();
        }

        // The button text selects the branch: kNext runs the password step and kSave runs the save
        // step. Any other text, or a change to either string, makes the tap do nothing.
        qrDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qrContent;
                if (qrDialog.getPositiveButton().getText().toString().equals(getContext().getString(R.string.kNext))) {
                    String password = passwordEdit.getText().toString();
                    // An empty password keeps the dialog in the password step and shows the
                    // placeholder text as a toast.
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.showToast(getContext(), R.string.kPasswordPlaceHolder, Toast.LENGTH_LONG);
                    } else {
                        // The lock icon is kept in qrIconResId, so a later save uses it as well.
                        qrIconResId = R.mipmap.qrcode_lock_icon;
                        qrContent = QRCodeBusiness.getInstance().serializeItems(selectedDevices, password);
                        Bitmap qrBitmap = generateQrBitmap(qrContent, qrIconResId, true);
                        if (qrBitmap == null) {
                            ToastUtil.showToast(getContext(), R.string.kGenerateQRCodeFail, Toast.LENGTH_LONG);
                            qrDialog.cancel();
                        } else {
                            qrImageView.setImageBitmap(qrBitmap);
                            showSaveState();
                        }
                    }
                } else if (qrDialog.getPositiveButton().getText().toString().equals(getContext().getString(R.string.kSave))) {
                    // Request code 8 matches the storage branch in onPermissionsResult.
                    StoragePermission.checkAndRequestStorage(getRootActivity(), new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            saveQrImage();
                        }
                    }, 8);
                }
            }
        });

        // The skip link hides the keyboard and goes straight to the save step. The unlocked code
        // and the plain icon stay in place.
        noLockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                showSaveState();
            }
        });
    }

    /**
     * Null or empty content returns null, and callers treat that the same as a failed render. The
     * bitmap is square, with its side taken from getImageQuality for the given shape flag.
     */
    private Bitmap generateQrBitmap(String qrContent, int iconResId, boolean isRound) {
        if (qrContent == null || qrContent.isEmpty()) {
            return null;
        }
        int qrSize = QRCodeBusiness.getInstance().getImageQuality(isRound);
        return QRCodeBusiness.getInstance().decodeSampledBitmap(qrContent, qrSize, qrSize, iconResId, isRound);
    }

    /**
     * Resets the dialog to its first step: empty password field, Next label, QR faded to 0.2 alpha
     * and the lock hint visible. It then shows the dialog.
     */
    private void showPasswordState() {
        passwordEdit.setVisibility(View.VISIBLE);
        passwordEdit.setText("");
        qrDialog.getPositiveButton().setText(R.string.kNext);
        qrImageView.setAlpha(0.2f);
        qrDialog.show();
        lockedHintLayout.setVisibility(View.VISIBLE);
        addQrHintView.setVisibility(View.GONE);
    }

    /**
     * Switches to the second step: Save label, hint swapped, password field hidden and cleared, QR
     * at full opacity. It does not show the dialog, because both callers run while the dialog is
     * already visible.
     */
    private void showSaveState() {
        qrDialog.getPositiveButton().setText(R.string.kSave);
        lockedHintLayout.setVisibility(View.GONE);
        addQrHintView.setVisibility(View.VISIBLE);
        passwordEdit.setVisibility(View.GONE);
        passwordEdit.setText("");
        qrImageView.setAlpha(1f);
    }

    /**
     * Builds a square, non-round bitmap from the text returned by getCachePath, using the last
     * icon, and passes it to toBase64. A non-null return is appended to the success toast. The
     * dialog is closed afterwards whatever the outcome.
     */
    private void saveQrImage() {
        String cacheText = QRCodeBusiness.getInstance().getCachePath();
        Bitmap qrBitmap = generateQrBitmap(cacheText, qrIconResId, false);
        String filePath = QRCodeBusiness.getInstance().toBase64(qrBitmap);
        String toastText;
        if (filePath != null) {
            toastText = getString(R.string.kSaveSucess) + filePath;
            ToastUtil.makeCenteredToast(getContext(), toastText, Toast.LENGTH_LONG).show();
        } else {
            ToastUtil.showToast(getContext(), R.string.kSaveFail, Toast.LENGTH_LONG);
        }
        if (qrDialog != null && qrDialog.isShowing()) {
            qrDialog.cancel();
        }
    }

    /**
     * Removes only the first row with a matching id. The break stops the for-each loop right after
     * the removal, which would otherwise throw ConcurrentModificationException on its next step.
     */
    private void removeDevice(long deviceId) {
        for (DeviceSession tempDevice: devices) {
            if (tempDevice.getDeviceId() == deviceId) {
                devices.remove(tempDevice);
                break;
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Flips the tapped item's check and its checkbox (type 0 checked, 1 unchecked), then counts
     * the checked items again. Example: with 30 checked, checking a 31st gives a count of 31,
     * which undoes that check, returns the count to 30 and shows the limit toast.
     */
    private void toggleDeviceSelection(View itemView, int position) {
        DeviceItem checkedDevice = deviceAdapter.getCheckedDevice(position);
        if (checkedDevice != null) {
            List<DeviceItem> checkedDevices;
            List<DeviceItem> newCheckedDevices = new ArrayList<>();
            int checkedCount = 0;

            ScanRusultCheckBox checkBox = (ScanRusultCheckBox) itemView.findViewById(R.id.scan_result_state_imageview);
            if (checkedDevice.isChecked()) {
                checkedDevice.setChecked(false);
                checkBox.setCheckBoxType(1);
            } else {
                checkedDevice.setChecked(true);
                checkBox.setCheckBoxType(0);
            }
            checkedDevices = deviceAdapter.getCheckedDevices();
            for (DeviceItem tempDevice: checkedDevices) {
                if (tempDevice.isChecked()) {
                    newCheckedDevices.add(tempDevice);
                    checkedCount++;
                }
            }
            // At most 30 devices can be selected
            if (checkedCount > 30) {
                // Only a check can push the count over the limit, so the undo is done only when
                // this tap checked the item.
                if (checkedDevice.isChecked()) {
                    checkedDevice.setChecked(false);
                    checkBox.setCheckBoxType(1);
                    checkedCount--;
                }
                ToastUtil.showToast(getRootActivity(), R.string.kSelectDeviceMaxCount, Toast.LENGTH_LONG);
            }
            // Shows the count in brackets, for example (12).
            checkedCountText.setText(String.format("(%d)", checkedCount));
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private void openDeviceInfo(DeviceSession device) {
        // The device goes to the info screen through a static setter rather than the intent.
        // Action key 1 opens an existing device; openManualAdd passes 0.
        LocalDeviceInfoActivity.setCurrentDevice(device);
        Intent intent = new Intent();
        intent.putExtra("device_action_key", 1);
        intent.setClass(getActivity(), LocalDeviceInfoActivity.class);
        startActivity(intent);
    }

    private void refreshDevices() {
        devices.clear();
        // Replaces the contents in place, so the adapter keeps the same list reference.
        devices.addAll(DeviceManager.getInstance().getDevices());
        deviceAdapter.notifyDataSetChanged();
    }

    private void loadScanItems() {
        scanItems.clear();
        // The order of this array sets the order of the pop-up rows. Its titles must match the
        // strings compared in the scan list click handler.
        String[] itemTitles = getActivity().getResources().getStringArray(R.array.scan_list);
        for (String title : itemTitles) {
            ScanItem item = new ScanItem();
            item.setTitle(title);
            scanItems.add(item);
        }
    }

    /**
     * Brings every mode-dependent view in line with viewMode. Select mode makes the header and the
     * left button INVISIBLE, so they keep their space. Normal mode restores only the one used on
     * this device type, the left button on tablets and the header on phones.
     */
    private void updateViewMode() {
        switch (viewMode) {
            case SELECT_DEVICE:
                rightButton.setBackgroundResource(R.drawable.images_cancel_btn_selector);
                generateQrLayout.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.kSelectChannel));
                headerLayout.setVisibility(View.INVISIBLE);
                leftButtonLayout.setVisibility(View.INVISIBLE);
                break;
            case NORMAL:
            default:
                rightButton.setBackgroundResource(R.drawable.device_add_selector);
                generateQrLayout.setVisibility(View.GONE);
                titleText.setText(getString(R.string.kDeviceManage));
                if (CustomApplication.getInstance().getNetworkState().isTablet()) {
                    leftButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    headerLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
        // The provider reads the field on each call, so the adapter always sees the current mode
        // without being handed it again.
        deviceAdapter.setSelectModeProvider(new DeviceListAdapter.SelectModeProvider() {
            @Override
            public ViewMode getSelectMode() {
                return viewMode;
            }
        });
        deviceAdapter.refreshCheckedDevices();
        deviceAdapter.notifyDataSetChanged();
        // Every mode change starts the selection counter again from zero.
        checkedCountText.setText("(0)");
    }

    /**
     * The right button cancels select mode when it is active and otherwise opens or closes the
     * add-method pop-up.
     */
    private void bindRightButton() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (viewMode) {
                    case SELECT_DEVICE:
                        viewMode = ViewMode.NORMAL;
                        updateViewMode();
                        break;
                    case NORMAL:
                    default:
                        toggleScanLayout();
                        break;
                }
            }
        });
    }

    private void enterSelectMode() {
        viewMode = ViewMode.SELECT_DEVICE;
        updateViewMode();
    }

    private void openManualAdd() {
        DeviceSession device = new DeviceSession();
        // A new session starts with the connect type from the last registration mode in
        // DeviceConfig, converted by DdnsType.fromCode.
        device.setConnectType(DateFormats.DdnsType.fromCode(DeviceConfig.getInstance().getLastRegMode()));
        LocalDeviceInfoActivity.setCurrentDevice(device);
        Intent intent = new Intent();
        intent.putExtra("device_action_key", 0);
        intent.setClass(getActivity(), LocalDeviceInfoActivity.class);
        startActivity(intent);
    }

    private void openScanCapture() {
        Intent serial = new Intent(getRootActivity(), CaptureActivity.class);
        // This extra gives CaptureActivity the kind of code to scan.
        serial.putExtra("scan_device_qrcode_type", "scan_device_info");
        startActivity(serial);
    }

    private void openWifiAdd() {
        Intent intent = new Intent(getRootActivity(), WiFiDeviceSerialActivity.class);
        startActivity(intent);
    }

    private void openOnlineDevices() {
        // Without a network connection the online device list is not opened, and a toast asks the
        // user to check the network.
        if (NetworkUtils.isNetworkConnected()) {
            startActivity(new Intent(getRootActivity(), SADPDeviceListActivity.class));
        } else {
            ToastUtil.showToast(getActivity(), R.string.kPleaseCheckNetwork, Toast.LENGTH_SHORT);
        }
    }

    private void toggleScanLayout() {
        if (scanLayout.getVisibility() == View.VISIBLE) {
            hideScanLayout();
        } else {
            showScanLayout();
        }
    }

    private void showScanLayout() {
        scanLayout.setVisibility(View.VISIBLE);
    }

    private void hideScanLayout() {
        scanLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that come back without a data intent are ignored.
        if (data == null) {
            return;
        }
        String sbSerial = data.getStringExtra("two_dimension_code_key");
        if (TextUtils.isEmpty(sbSerial)) {
        } else {
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Codes 10 and 8 match the camera and storage requests made above and repeat the action
        // their granted callback would run. Any other code goes to the base class.
        if (requestCode == 10) {
            if (GrantResultChecker.allGranted(grantResult)) {
                openScanCapture();
            } else {
                Toast.makeText(getContext(), R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 8) {
            if (GrantResultChecker.allGranted(grantResult)) {
                saveQrImage();
            } else {
                Toast.makeText(getContext(), R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onPermissionsResult(requestCode, permissions, grantResult);
        }
    }

    /**
     * The two states held by viewMode.
     */
    public enum ViewMode {
        NORMAL,
        SELECT_DEVICE,
    }

    /**
     * One row of the add-method pop-up. It holds only a title, and the click handler matches rows
     * by that title.
     */
    public class ScanItem {
        String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
