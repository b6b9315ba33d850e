/*
 * Drives the cloud-account device list screen. It picks the title-bar views by orientation and
 * fills a ListView from a shared ArrayList through EzvizDeviceAdapter, reloading that list from
 * TaskManager. show() either loads the list directly or starts a refresh. A refresh runs an RxJava
 * chain on an io thread that may check the account state and then calls setProbing; back on the
 * main thread it either reloads the list or handles the error code. A login broadcast sets
 * pendingRefresh, which a later refresh consumes. Long-pressing a row asks for confirmation, then
 * runs a background call for that device and removes the row if the call returns true.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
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
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizDeviceBusiness;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorResult;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.SwipeRefreshView;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.devices.qrcode.CaptureActivity;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.permission.CameraStoragePermission;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.gaia.error.base.ErrorDispatcher;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements OnClickListener so that the account-management layout and whichever right button
 * initViews picked share one onClick that dispatches by view id.
 */
public class EZVIZListControl implements View.OnClickListener {
    private Context context;
    private View rootView;
    private EZVIZFragment fragment;

    private TextView titleView;
    private ImageView leftButton;
    private ImageView rightButton;

    private LinearLayout accountMgrLayout;

    private ListView deviceListView;

    private EzvizDeviceAdapter adapter;

    private RelativeLayout deviceListLayout;
    private SwipeRefreshView refreshLayout;

    /**
     * Backing list shared by reference with the adapter; each change here is followed by
     * notifyDataSetChanged on the main thread, as loadDevices, clearDevices, deleteDevice and the
     * refresh subscriber do.
     */
    private ArrayList<Device> devices = new ArrayList<>();

    /**
     * Bound to the looper of the thread that constructs this control; deleteDevice posts its
     * outcome through it so the dialog and list are touched on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Set by EzvizLoginReceiver and read by refreshDevices; it is cleared only when a refresh
     * finds the account connected and getDeviceState returns non-null, so a failed check leaves it
     * set for the next refresh.
     */
    private boolean pendingRefresh = false;

    /**
     * Only the positive button proceeds; the position is captured here and resolved against the
     * adapter when deleteDevice runs.
     */
    private void confirmDelete(final int position) {
        new CustomDialog.Builder(context)
                .setTitle(R.string.kPrompt)
                .setMessage(context.getResources().getString(R.string.kConformDelete) + "?")
                .setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDevice(position);
                    }
                })
                .setNegativeButton(R.string.kCancel, null)
                .createAndShow();
    }

    /**
     * Order matters: initViews must find the views before bindListeners attaches to them and
     * initAdapter sets the adapter on deviceListView; the receiver is registered last, once the
     * adapter exists.
     */
    public EZVIZListControl(EZVIZFragment fragment) {
        this.fragment = fragment;

        // The view returned by the fragment's cancelRefresh() is the root that every later
        // findViewById searches.
        rootView = fragment.cancelRefresh();
        context = fragment.getActivity();

        initViews(rootView);
        bindListeners();
        initAdapter();
        registerLoginReceiver();
    }

    private void initViews(View rootView) {
        FrameLayout contentLayout = fragment.getRootActivity().getPageContainer();
        RelativeLayout topBarLayout = (RelativeLayout) rootView.findViewById(R.id.title_bar);
        // In portrait the shared page container supplies the title and right button, and the
        // fragment's own title bar is hidden; otherwise the fragment's title bar is used and its
        // left button is hidden. leftButton is assigned only in the landscape branch.
        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            contentLayout.setVisibility(View.VISIBLE);
            topBarLayout.setVisibility(View.GONE);
            fragment.getRootActivity().getContentFrame().setVisibility(View.GONE);
            titleView = (TextView) contentLayout.findViewById(R.id.content_title);
            rightButton = (ImageView) contentLayout.findViewById(R.id.content_right_button);
        } else {
            topBarLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            fragment.getRootActivity().getContentFrame().setVisibility(View.VISIBLE);
            titleView = (TextView) rootView.findViewById(R.id.base_center_title);
            rightButton = (ImageView) rootView.findViewById(R.id.base_right_button);
            leftButton = (ImageView) rootView.findViewById(R.id.base_left_button);
            leftButton.setVisibility(View.INVISIBLE);
        }
        titleView.setText(R.string.kCloudAccount);
        rightButton.setVisibility(View.VISIBLE);

        // These views always come from rootView, whichever orientation branch ran.
        accountMgrLayout = (LinearLayout) rootView.findViewById(R.id.ll_ezviz_devicelist_accountmgr);

        deviceListView = (ListView) rootView.findViewById(R.id.lv_ezviz_devicelist_list);
        deviceListLayout = (RelativeLayout) rootView.findViewById(R.id.ezviz_device_list_layout);
        refreshLayout = (SwipeRefreshView) rootView.findViewById(R.id.ezviz_device_list_swip_refresh);
    }

    /**
     * Shows a wait dialog, runs the device call on a new thread, and posts the outcome back
     * through handler, where the dialog is dismissed on both outcomes.
     */
    private void deleteDevice(final int position) {
        final AlertDialog waitDialog = DialogHelper.createWaitDialog(context, false, false);
        // The Device is read on the calling thread before the worker starts, so the later remove
        // targets this object rather than a position that may have shifted.
        final Device device = adapter.getItemAt(position);
        new Thread(new Runnable() {
            private ErrorPair errorPair = null;

            @Override
            public void run() {
                // The boolean returned by isOnline for the device serial decides the outcome; on
                // false the last error is read on the worker right after the call, so the message
                // posted below belongs to this attempt.
                final boolean deleted = EzvizDeviceBusiness.getInstance().isOnline(device.getSerial());

                if (!deleted) {
                    errorPair = ErrorDispatcher.getLastError();
                }

                // Posts the dismissal and either the list update or the translated error message
                // to the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitDialog.dismiss();
                        if (deleted) {
                            devices.remove(device);
                            adapter.notifyDataSetChanged();
                        } else {
                            DialogHelper.showMessage(context, ErrorTranslator.getInstance().getErrorMessage(errorPair));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The adapter holds the same devices list, so the clear and addAll calls in this class change
     * what it shows once it is notified.
     */
    private void initAdapter() {
        adapter = new EzvizDeviceAdapter(context, devices);
        deviceListView.setAdapter(adapter);
    }

    private void bindListeners() {
        accountMgrLayout.setOnClickListener(this);

        rightButton.setOnClickListener(this);

        // Passes the tapped row's id, name and channel count as intent extras to
        // EZVIZDeviceInfoActivity.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Device item = adapter.getItemAt(position);
                long deviceId = item.getDeviceId();
                String deviceName = item.getName();
                int channalCount = item.getChannelCount();

                Intent intent = new Intent(context, EZVIZDeviceInfoActivity.class);
                intent.putExtra("device_item_device_id", deviceId);
                intent.putExtra("device_item_name", deviceName);
                intent.putExtra("device_item_channal_count", channalCount);
                context.startActivity(intent);
            }
        });

        // Returning true consumes the long press, so the item click does not also fire.
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
                return true;
            }
        });

        // Shows the spinner and starts the same refresh that show() uses; the subscriber turns the
        // spinner off in both onCompleted and onError.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                refresh();
            }
        });
    }

    // Marks that the next refresh should first check the account state after a login
    private class EzvizLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pendingRefresh = true;
        }
    }

    /**
     * Single entry point used by pull-to-refresh and show(); delegates to refreshDevices.
     */
    private void refresh() {
        refreshDevices();
    }

    /**
     * Replaces the list with TaskManager's current items without any account or device call;
     * show() uses it when TaskManager is not enabled.
     */
    private void loadDevices() {
        devices.clear();
        devices.addAll(TaskManager.getInstance().getItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * Observable.just snapshots pendingRefresh when the chain is built, so a login broadcast
     * arriving later affects only the next refresh.
     */
    private void refreshDevices() {
        Observable.just(pendingRefresh)
                .observeOn(Schedulers.io())
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean needRefresh) {
                        // Example: after a login broadcast pendingRefresh is true; if
                        // isConnected() holds and getDeviceState() is non-null, this returns true
                        // and clears the flag, so the following refresh passes false. If either
                        // check fails it returns false and the flag stays set.
                        boolean result = false;

                        if (needRefresh && EzvizAccountBusiness.getInstance().isConnected()) {
                            Object deviceState = EzvizAccountBusiness.getInstance().getDeviceState();
                            if (deviceState != null) {
                                result = true;
                                pendingRefresh = false;
                            }
                        }

                        return result;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Boolean, ErrorResult>() {
                    @Override
                    public ErrorResult call(Boolean value) {
                        // setProbing receives the previous step's boolean; a false return becomes
                        // an ErrorResult carrying the last error's code and pair, which onNext
                        // inspects on the main thread.
                        boolean enabled = EzvizDeviceBusiness.getInstance().setProbing(value);
                        ErrorResult result;
                        if (!enabled) {
                            ErrorPair pair = ErrorDispatcher.getLastError();
                            result = new ErrorResult(enabled, pair.getErrorCode());
                            result.setErrorType(pair);
                        } else {
                            result = new ErrorResult(true, 0);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ErrorResult>() {
                    @Override
                    public void onCompleted() {
                        // Both terminal callbacks stop the refreshing and loading indicators, so
                        // the spinner started by show() or a swipe ends on whichever terminal
                        // event arrives.
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                        Logger.error("EZVIZListControl", "RxJava Fail  " + e.getMessage());
                    }

                    @Override
                    public void onNext(ErrorResult data) {
                        // On success the list is rebuilt from TaskManager rather than from
                        // anything carried in the result.
                        if (data.isEnabled()) {
                            devices.clear();
                            devices.addAll(TaskManager.getInstance().getItems());
                            adapter.notifyDataSetChanged();
                        } else {
                            switch (data.getErrorCode()) {
                                // These codes reset the account session instead of showing an error
                                case 110018:
                                case 110002:
                                case 110003:
                                case 400902:
                                    // The account is saved, disconnected, refreshed and then
                                    // disabled, in this order, and no toast is shown for these
                                    // codes.
                                    EzvizAccountBusiness.getInstance().save();
                                    EzvizAccountBusiness.getInstance().disconnect();
                                    EzvizAccountBusiness.getInstance().refresh();
                                    EzvizAccountBusiness.getInstance().setEnabled(false);
                                    break;
                                default:
                                    // Any other code is translated from the stored error pair and
                                    // shown as a short toast using the fragment's context.
                                    ToastUtil.showToast(fragment.getContext(), ErrorTranslator.getInstance().getErrorMessage(data.getErrorType()), Toast.LENGTH_SHORT);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Listens for the in-app login action that EzvizBroadcastReceiver sends after an OAuth
     * success; the receiver only sets pendingRefresh and does not start a refresh itself.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talbemex.hyuvms.ezvizLogin");
        EzvizLoginReceiver loginReceiver = new EzvizLoginReceiver();
        context.registerReceiver(loginReceiver, filter);
    }

    /**
     * Public entry that empties the shown list and redraws it at once.
     */
    public void clearDevices() {
        devices.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts the QR scanner with an extra that marks the scan as the EZVIZ type.
     */
    public void openScanner() {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("scan_device_qrcode_type", "EZVIZ");
        context.startActivity(intent);
    }

    /**
     * Resets the right button's visibility, listener and add icon on every show rather than
     * relying on the state left by initViews.
     */
    public void show() {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundResource(R.drawable.device_add_selector);

        deviceListLayout.setVisibility(View.VISIBLE);

        // The pending-login flag is only cleared here, with no login step, unlike
        // EZVIZLoginControl.show().
        if (CustomApplication.getInstance().getSessionInfo().isPendingLogin()) {
            CustomApplication.getInstance().getSessionInfo().setPendingLogin(false);
        }

        // When TaskManager is enabled, the refresh is posted to refreshLayout's queue so the
        // spinner is set after pending layout work; otherwise the cached items are shown directly.
        if (TaskManager.getInstance().isEnabled()) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    refresh();
                }
            });
        } else {
            loadDevices();
        }
    }

    public void hide() {
        deviceListLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Both right-button ids lead to the scanner because initViews picks one of them by
        // orientation; the scanner opens only after camera and storage permission is granted.
        // Account management and the permission request both use request code 10.
        switch (v.getId()) {
            case R.id.ll_ezviz_devicelist_accountmgr:
                fragment.launchActivity(context, EZVIZAccountMgrActivity.class, 10);
                break;
            case R.id.base_right_button:
            case R.id.content_right_button:
                CameraStoragePermission.checkAndRequestCameraStorage(fragment.getRootActivity(), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openScanner();
                    }
                }, 10);
                break;
            default:
                break;
        }
    }
}
