/*
 * Lists the devices whose update info marks them as needing an update, and on a confirmed tap
 * downloads that device's firmware package with FileDownloader and then pushes it to the device. A
 * list click reaches onProgress, which opens a warning dialog; confirming runs a background
 * device-settings check, opens the progress dialog and starts the download. The download listener
 * forwards every event to progressCallback, which it finds as the task's tag. When the download
 * completes, that callback starts UpgradeTask, which checks the file's MD5, starts the device
 * upgrade and polls it, reporting progress back through the same callback. The fields device,
 * firmwarePath, upgradeState, upgrading, networkLost and retryCount are shared by the dialogs, the
 * download listener and the upgrade task.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.upgrade.DeviceSettingsBusinessImpl;
import com.talbemex.hyuvms.business.upgrade.DeviceUpgrade;
import com.talbemex.hyuvms.business.upgrade.UpgradeBusinessImpl;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.manager.api.UpgradeObserver;
import com.talbemex.hyuvms.manager.upgrade.UpgradeObserverHub;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;
import com.talbemex.hyuvms.util.AppPaths;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import hik.pm.gaia.error.base.ErrorDispatcher;
import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.service.hcnet.HcNetErrorMessages;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UpgradeDeviceActivity extends BaseActivity
        implements ProgressListener {
    private static final String TAG = "UpgradeDeviceActivity";
    /**
     * Backing list for the adapter, passed to it by reference; it is rebuilt in place by
     * loadUpgradableDevices, and list positions index into it.
     */
    List<UpgradeDeviceInfo> items = new ArrayList<>();
    private RelativeLayout listMask;
    private ExpandableListView deviceList;
    private UpgradeDeviceListAdapter adapter;
    private AlertDialog progressDialog;
    private TextView titleView2, valueView, tipsView;
    private RelativeLayout progressBackground;
    private TextView cancelButton;
    /**
     * Handle returned by the upgrade insert call, written from UpgradeTask's background thread.
     */
    private int upgradeTaskId;
    private Handler handler = new Handler();
    /**
     * Stage of the current job as last seen by progressCallback; the cancel button uses it to pick
     * what to stop.
     */
    private DeviceUpgrade.Status upgradeState = DeviceUpgrade.Status.NOT_START;
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    /**
     * Volatile because the upgrade polling loop reads it on a background thread while the cancel
     * button clears it on the UI thread.
     */
    private volatile boolean upgrading = false;
    private UpgradeObserver.DeviceChangeListener deviceChangeListener = null;
    private UpgradeObserver.TickListener wifiChangeListener = null;
    /**
     * Id of the running download, kept so the cancel button can pause it.
     */
    int downloadTaskId;
    FileDownloadSampleListener downloadListener;
    /**
     * Device chosen in the warning dialog's background step; used later by the download error
     * report, resumeDownload and UpgradeTask.
     */
    DeviceSession device;
    String firmwarePath;
    /**
     * Number of forced re-downloads made for the current download; reset to 0 whenever a new task
     * starts.
     */
    int retryCount = 0;
    /**
     * Attached to each download task as its tag, so downloadListener can reach it from the task
     * alone.
     */
    ResultListener progressCallback;
    /**
     * True while the progress dialog is up and the download can still be resumed; the Wi-Fi tick
     * does nothing while it is false.
     */
    private boolean progressShowing = false;
    /**
     * Set when a download error happens with no Wi-Fi; resumeDownload only restarts a download
     * while this is set.
     */
    private boolean networkLost = false;

    private String getParentDirName(String path) {
        String[] segments = path.split("/");
        int len = segments.length;
        String parentDir = null;
        if (len - 2 >= 0) {
            parentDir = segments[len - 2];
        }
        return parentDir;
    }

    /**
     * Builds the title bar and the device list; the adapter holds items itself, so later refreshes
     * only need notifyDataSetChanged.
     */
    private void initViews() {
        titleView.setText(R.string.kDeviceUpdate);
        leftButton.setBackgroundResource(R.drawable.back_selector);
        leftButton.setFocusable(true);
        leftButton.requestFocus();
        rightButton.setBackgroundResource(R.drawable.device_cache_config_selector);
        listMask = findViewById(R.id.upgrade_device_list_mask);
        deviceList = findViewById(R.id.upgrade_device_expandablelistview);
        adapter = new UpgradeDeviceListAdapter(this, items);
        // Registers this activity as the adapter's listener; onProgress is the ProgressListener
        // method that opens the warning dialog.
        adapter.setItemClickListener(this);

        deviceList.setAdapter(adapter);
    }

    /**
     * Records a status entry for the device with the current time in milliseconds. getDeviceInfoForUpdate()
     * must be non-null.
     */
    private void reportStatus(DeviceSession device, int type, int status) {
        // The type and status codes are passed through unchanged; UpgradeTask uses type 2 for
        // download outcomes and type 3 for upgrade outcomes.
        UpgradeBusinessImpl.getInstance().addDownload(device.getUuid(),
                type, device.getDeviceInfoForUpdate().getDeviceType(), device.getDeviceInfoForUpdate().getFirmwareCode(),
                device.getDeviceInfoForUpdate().getDeviceShortSerialNo(),
                status, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Builds the confirmation dialog for the device at the given list position; only the positive
     * button starts any work.
     */
    private CustomDialog createWarningDialog(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.kWarning);
        builder.setMessage(R.string.kUpgradeWarning);
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks the device settings off the UI thread, then starts the download on the UI
                // thread in onPostExecute.
                new AsyncTask<Object, Object, Boolean>() {
                    private Dialog loadingDialog;

                    private UpgradeDeviceInfo deviceInfo;
                    private DeviceSession selectedDevice;
                    private ErrorPair error;

                    @SuppressLint("StaticFieldLeak")
                    @Override
                    protected void onPreExecute() {
                        loadingDialog = DialogHelper.createWaitDialog(UpgradeDeviceActivity.this, false, false);
                    }

                    @Override
                    protected Boolean doInBackground(Object[] objects) {
                        // The position is the clicked list index and is read on the background
                        // thread.
                        deviceInfo = items.get(position);
                        selectedDevice = DeviceManager.getInstance().getDevice(deviceInfo.getDeviceId());
                        // Publishes the selection to the shared field, which later download and
                        // upgrade steps read.
                        device = selectedDevice;
                        boolean deviceSettingSuccess = DeviceSettingsBusinessImpl.getInstance().toTask(selectedDevice).isEnabled();
                        if (!deviceSettingSuccess) {
                            // The last error is captured right after the failed check so
                            // onPostExecute can show it as a toast.
                            error = ErrorDispatcher.getLastError();
                        }
                        return deviceSettingSuccess;
                    }

                    @Override
                    protected void onPostExecute(Boolean deviceSettingSuccess) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (!deviceSettingSuccess) {
                            ToastUtil.showToast(UpgradeDeviceActivity.this,
                                    ErrorTranslator.getInstance().getErrorMessage(error), Toast.LENGTH_SHORT);
                        } else {
                            // A missing update info, an empty package URL or a URL with no parent
                            // segment ends here silently, with no dialog and no download.
                            if (selectedDevice.getUpdateInfo() != null) {
                                String packageUrl = selectedDevice.getUpdateInfo().getPackageUrl();
                                if (!TextUtils.isEmpty(packageUrl)) {
                                    String parentDir = getParentDirName(packageUrl);
                                    if (!TextUtils.isEmpty(parentDir)) {
                                        // The progress dialog is shown before the download starts
                                        // because it creates the views that progressCallback
                                        // writes to.
                                        showProgressDialog(position);

                                        // The file goes under the download directory in a folder
                                        // named after the URL's parent segment, e.g.
                                        // ".../v2/pkg.dav" for the URL above.
                                        firmwarePath = AppPaths.getDownloadDir() + File.separator + parentDir + File.separator
                                                + getFileName(packageUrl);

                                        // Pausing every other download leaves this task as the
                                        // only one driving the listener.
                                        FileDownloader.getImpl().pauseAll();
                                        // Up to 100 progress callbacks, speed sampled at 400 ms or
                                        // more, 3 automatic retries inside the library, Wi-Fi
                                        // required, and progressCallback carried as the tag.
                                        BaseDownloadTask task = FileDownloader.getImpl().create(selectedDevice.getUpdateInfo().getPackageUrl())
                                                .setPath(firmwarePath, false)
                                                .setCallbackProgressTimes(100)
                                                .setMinIntervalUpdateSpeed(400)
                                                .setTag(progressCallback)
                                                .setAutoRetryTimes(3)
                                                .setListener(downloadListener)
                                                .setWifiRequired(true);
                                        retryCount = 0;
                                        // The returned id is what the cancel button pauses.
                                        downloadTaskId = task.start();
                                    }
                                }
                            }

                        }
                    }
                }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog closes on back but not on a touch outside it.
        CustomDialog upadetConfirmDialog = builder.create();
        upadetConfirmDialog.setCanceledOnTouchOutside(false);
        upadetConfirmDialog.setCancelable(true);
        return upadetConfirmDialog;
    }

    /**
     * Returns the last '/' segment, e.g. "pkg.dav"; a path that is only "/" splits to an empty
     * array and gives null.
     */
    private String getFileName(String path) {
        String[] segments = path.split("/");
        int len = segments.length;
        String parentDir = null;
        if (len - 1 >= 0) {
            parentDir = segments[len - 1];
        }
        return parentDir;
    }

    /**
     * Wires the title buttons and creates progressCallback, downloadListener and both hub
     * listeners; it must run before any download, since the download task reads progressCallback
     * and downloadListener.
     */
    private void initListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UpgradeDeviceActivity.this, CacheConfigActivity.class);
                UpgradeDeviceActivity.this.startActivity(intent);

            }
        });
        // 返回
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Type 0 is the download stage; 1 and 2 both come from UpgradeTask and take the same
        // branch. Progress -1 means failure, -2 means paused for lack of Wi-Fi, and 0 to 100 is a
        // percentage.
        progressCallback = new ResultListener() {

            @Override
            public void onResult(int type, int progress, boolean done, ErrorPair errorInfo) {
                // 下载状态显示
                tipsView.setText(getString(R.string.kDeviceUpdateTips));
                cancelButton.setText(getString(R.string.kCancel));
                if (type == 0) {
                    titleView2.setText(getString(R.string.kDeviceUpdateDownloading));
                    progressBackground.setBackgroundResource(R.mipmap.card_download);

                    if (progress == -1) {
                        // 下载失败状态
                        upgradeState = DeviceUpgrade.Status.DOWNLOAD_FAILED;
                        titleView2.setText(R.string.kDownloadFail);
                        if (errorInfo == null) {
                            // The download listener passes null in several places, so a generic
                            // error pair is used for the message.
                            errorInfo = ErrorTranslator.getInstance().newErrorPair(1);
                        }
                        tipsView.setText(ErrorTranslator.getInstance().getErrorMessage(errorInfo));
                    } else if (progress == -2) {
                        upgradeState = DeviceUpgrade.Status.DOWNLOAD_FAILED;
                        titleView2.setText(R.string.kDownloadPause);
                        tipsView.setText(R.string.kIsNotLAN);
                    } else if (progress >= 0 && progress < 100) {
                        upgradeState = DeviceUpgrade.Status.DOWNLOADING_FIRMWARE;
                    } else if (progress == 100) {
                        upgradeState = DeviceUpgrade.Status.DOWNLOAD_SUCCESS;
                    }

                    // Only completed() passes done as true, with progress 100, so the upgrade
                    // starts exactly when the file is complete; this same callback is handed to
                    // UpgradeTask.
                    if (done) {
                        // 升级设备
                        new UpgradeTask(device, firmwarePath, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    // Once the upgrade stage reports, the Wi-Fi tick can no longer restart the
                    // download, and cancel is hidden except after a failure or at the end.
                    progressShowing = false;
                    cancelButton.setVisibility(View.INVISIBLE);
                    titleView2.setText(getString(R.string.kDeviceUpdateUpdating));
                    progressBackground.setBackgroundResource(R.mipmap.card_upgrade);
                    if (progress == -1) {
                        upgradeState = DeviceUpgrade.Status.UPDGRADE_FAILED;
                        titleView2.setText(R.string.kUpgradeFail);
                        if (errorInfo == null) {
                            errorInfo = ErrorTranslator.getInstance().newErrorPair(1);
                        }
                        tipsView.setText(ErrorTranslator.getInstance().getErrorMessage(errorInfo));
                        cancelButton.setVisibility(View.VISIBLE);
                    } else if (progress >= 0 && progress < 100) {
                        upgradeState = DeviceUpgrade.Status.UPGRADING_DEVICE;
                    } else if (progress == 100) {
                        upgradeState = DeviceUpgrade.Status.UPGRADE_SUCCESS;
                        tipsView.setText(getString(R.string.kDeviceUpdateFinishedTips));
                        titleView2.setText(getString(R.string.kUpdateDeviceDone));

                        // 刷新列表
                        loadUpgradableDevices();
                    }
                    // Only the success branch of onPostExecute sends done for the upgrade stage;
                    // the button then reads Confirm, and since UPGRADE_SUCCESS is not in the
                    // cancel switch, pressing it only closes the dialog.
                    if (done) {
                        titleView2.setText(getString(R.string.kUpdateDeviceDone));
                        tipsView.setText(getString(R.string.kDeviceUpdateFinishedTips));
                        cancelButton.setText(getString(R.string.kConfirm));
                        cancelButton.setVisibility(View.VISIBLE);

                    }

                }

                // Negative codes leave the last shown percentage in place.
                if (progress >= 0) {
                    valueView.setText(progress + "%");
                }
            }

        };


        // Converts FileDownloader events into progressCallback calls, with the callback taken from
        // the task tag.
        downloadListener = new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                Logger.debug(TAG, "单文件下载成功");
                // Assumes getTag() returns a ResultListener; any other object throws ClassCastException
                // here.
                ResultListener callback = (ResultListener) task.getTag();
                callback.onResult(0, 100, true, null);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                Logger.error(TAG, "单文件下载失败，错误：" + e.getMessage());
                boolean needReport = true;
                // With no Wi-Fi the failure becomes a pause; with Wi-Fi the download is forced to
                // start again from scratch a limited number of times.
                if (e instanceof com.liulishuo.filedownloader.exception.FileDownloadGiveUpRetryException) {
                    // Without Wi-Fi the download is shown as paused rather than failed, and
                    // nothing is reported. networkLost lets the Wi-Fi tick restart it later, and
                    // started() clears the flag again.
                    if (!NetworkUtils.isWifiConnected()) {
                        networkLost = true;
                        ((ResultListener) task.getTag()).onResult(0, -2, false, null);
                        needReport = false;
                    } else if (retryCount < 3 + 1) {
                        // 断点下载失败
                        Logger.debug(TAG, "断点下载失败，重新下载，count：" + retryCount);
                        // Forcing a re-download stops the partial file from being reused; reuse
                        // resets the finished task so start can run it again.
                        task.setForceReDownload(true);
                        task.reuse();
                        task.start();
                        retryCount++;
                        needReport = false;
                    } else {
                        // The error code is fixed here and the failure falls through to the report
                        // below.
                        ErrorTranslator.getInstance().dispatch(1100013);
                    }
                } else if (e instanceof com.liulishuo.filedownloader.exception.FileDownloadHttpException) {
                    ErrorTranslator.getInstance().dispatch(58);
                } else {
                    // Any other error is treated the same way: no Wi-Fi means paused, otherwise a
                    // fixed error code is dispatched.
                    if (!NetworkUtils.isWifiConnected()) {
                        networkLost = true;
                        ((ResultListener) task.getTag()).onResult(0, -2, false, null);
                        needReport = false;
                    } else {
                        ErrorTranslator.getInstance().dispatch(1100013);
                    }

                }

                // Shows the failure in the dialog with the last dispatched error and records a
                // download report of type 2 with status 20001.
                if (needReport) {
                    ResultListener callback = (ResultListener) task.getTag();
                    callback.onResult(0, -1, false, ErrorDispatcher.getLastError());
                    reportStatus(device, 2, 20001);
                }


            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // The percentage is truncated, e.g. 3,500,000 of 10,000,000 bytes gives 35.
                int progress = (int) ((double) soFarBytes / (double) totalBytes * 100.0D);
                Logger.debug(TAG, "单文件下载中，速度" + task.getSpeed());
                ((ResultListener) task.getTag()).onResult(0, progress, false, null);
            }

            @Override
            protected void started(BaseDownloadTask baseDownloadTask) {
                super.started(baseDownloadTask);
                // A download that has started again is no longer waiting for Wi-Fi, so later ticks
                // will not restart it.
                networkLost = false;
            }
        };

        // Both hub events rebuild the list; the listener is registered here and removed in
        // onDestroy.
        deviceChangeListener = new UpgradeObserver.DeviceChangeListener() {
            @Override
            public void onResume() {
                loadUpgradableDevices();
            }

            @Override
            public void onPause(boolean b) {
                loadUpgradableDevices();
            }
        };
        UpgradeObserverHub.getInstance().addStateListener(deviceChangeListener);

        // Registered only while a progress dialog is open; on each tick it tries to restart a
        // download that stopped for lack of Wi-Fi.
        wifiChangeListener = new UpgradeObserver.TickListener() {
            @Override
            public void onTick() {
                if (progressShowing) {
                    resumeDownload();
                }
            }
        };
    }

    private void unregisterDeviceListener() {
        // 删除监听列表变化
        UpgradeObserverHub.getInstance().removeStateListener(deviceChangeListener);
    }

    /**
     * Opens the non-cancelable progress dialog for the device at the given position and assigns
     * the view fields that progressCallback updates. The dialog is shown first, then its window is
     * sized to full width and given the inflated layout.
     */
    final void showProgressDialog(final int position) {

        // Removed again when the cancel button is pressed or in onDestroy.
        UpgradeObserverHub.getInstance().addTickListener(wifiChangeListener);
        progressShowing = true;
        progressDialog = new AlertDialog.Builder(this, R.style.CustomDialogLightTheme2).create();
        progressDialog.show();
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.getWindow().setAttributes(params);
        View progressView = LayoutInflater.from(this).inflate(R.layout.update_progress_dialog_layout, null);
        progressView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        progressDialog.getWindow().setContentView(progressView);
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        progressDialog.setCancelable(false);
        titleView2 = progressView.findViewById(R.id.update_progress_dialog_title);
        valueView = progressView.findViewById(R.id.update_progress_dialog_value);
        tipsView = progressView.findViewById(R.id.update_progress_tips);
        TextView deviceNameView = progressView.findViewById(R.id.update_progress_device_name);
        TextView deviceVersionView = progressView.findViewById(R.id.update_progress_device_version);
        progressBackground = progressView.findViewById(R.id.update_progress_dialog_bg);
        cancelButton = progressView.findViewById(R.id.update_progress_cancel_button);

        // The position must still be valid in items, which can be rebuilt between the click and
        // this call.
        UpgradeDeviceInfo deviceInfo = items.get(position);
        deviceNameView.setText(deviceInfo.getDeviceName());
        deviceVersionView.setText(deviceInfo.getVersion());

        // 取消下载
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressShowing = false;
                UpgradeObserverHub.getInstance().removeTickListener(wifiChangeListener);
                // Only the downloading and upgrading stages have something to stop; in any other
                // stage the button just closes the dialog.
                switch (upgradeState) {
                    case DOWNLOADING_FIRMWARE:
                        FileDownloader.getImpl().pause(downloadTaskId);
                        break;
                    case UPGRADING_DEVICE:
                        UpgradeBusinessImpl.getInstance().isRunning(upgradeTaskId);
                        // Clearing the flag ends UpgradeTask's polling loop after its current
                        // one-second sleep.
                        upgrading = false;
                        break;
                }

                progressDialog.dismiss();
                // Releases the wake lock that UpgradeTask acquires before the upgrade starts.
                releaseWakeLock();

            }
        });
    }

    /**
     * 已连接设备列表刷新
     */
    private void refreshList() {
        // An empty list shows the mask view instead of the list.
        if (!items.isEmpty()) {
            listMask.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            listMask.setVisibility(View.VISIBLE);
            deviceList.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts the download for the stored device and path. It is called from the Wi-Fi tick while
     * the progress dialog is open.
     */
    private void resumeDownload() {
        Logger.debug(TAG, "wifi连接了，恢复下载");
        // networkLost is only true after an error handler found no Wi-Fi, so ticks during a
        // running download do nothing; started() clears it again.
        if (device != null && !TextUtils.isEmpty(firmwarePath) && progressCallback != null && downloadListener != null && networkLost) {
            FileDownloader.getImpl().pauseAll();
            BaseDownloadTask task = FileDownloader.getImpl().create(device.getUpdateInfo().getPackageUrl())
                    .setPath(firmwarePath, false)
                    .setCallbackProgressTimes(100)
                    .setMinIntervalUpdateSpeed(400)
                    .setTag(progressCallback)
                    .setAutoRetryTimes(3)
                    .setListener(downloadListener);
            // A restarted download gets its full number of forced retries again.
            retryCount = 0;
            downloadTaskId = task.start();
        }
    }

    /**
     * 加载可以进行版本升级的设备列表
     */
    private void loadUpgradableDevices() {
        // Rebuilds items from every known device whose update info has needUpdate equal to 1, then
        // refreshes the view.
        items.clear();
        List<DeviceSession> devices = DeviceManager.getInstance().getDevices();
        for (DeviceSession device : devices) {
            if (device.getUpdateInfo() != null) {
                if (device.getUpdateInfo().getNeedUpdate() == 1) {
                    UpgradeDeviceInfo item = null;
                    try {
                        // The size string is a byte count shown in megabytes with one decimal
                        // place, e.g. "1572864" gives "1.5MB" and "10485760" gives "10.0MB".
                        float size = Integer.parseInt(device.getUpdateInfo().getPackageSize()) / 1024f / 1024f;
                        String sizeString = new DecimalFormat("##0.0").format(size);
                        item = new UpgradeDeviceInfo(device.getDeviceId(), device.getName(),
                                device.getUpdateInfo().getVersion(), sizeString + "MB",
                                device.getUpdateInfo().getDesc(), device.getChannels().size());
                    } catch (NumberFormatException ex) {
                        // A size that is missing, not numeric, or too large for an int throws
                        // NumberFormatException and is shown as a blank.
                        item = new UpgradeDeviceInfo(device.getDeviceId(), device.getName(),
                                device.getUpdateInfo().getVersion(), " ",
                                device.getUpdateInfo().getDesc(), device.getChannels().size());
                    }
                    item.setVersion(device.getUpdateInfo().getVersion());
                    items.add(item);
                }

            }
        }
        refreshList();
    }

    /**
     * Wake locks are reference-counted by default; the isHeld checks keep one acquire matched with
     * one release, so a single release always frees the lock.
     */
    private void acquireWakeLock() {
        if (!wl.isHeld()) {
            wl.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wl.isHeld()) {
            wl.release();
        }
    }

    /**
     * 点击单个设备，弹出升级警告的对话框
     *
     * @param position 设备在列表中的位置
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onProgress(final int position) {
        // Each tap builds a new warning dialog for the tapped position.
        CustomDialog dialog = createWarningDialog(position);
        dialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_device_layout);
        // The wake lock is created before the listeners, since the upgrade task and the cancel
        // button both use it.
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it on while
        // held. It is released from the cancel button and in onDestroy.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());
        // initViews must come first: initListeners sets handlers on the title buttons, and
        // loadUpgradableDevices ends in refreshList, which uses the adapter and views.
        initViews();
        initListeners();

        loadUpgradableDevices();

    }

    @Override
    protected void onDestroy() {
        // Unregisters both hub listeners and frees the wake lock, so the hub keeps no reference to
        // this activity.
        unregisterDeviceListener();
        UpgradeObserverHub.getInstance().removeTickListener(wifiChangeListener);
        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Checks the downloaded file, pushes it to the device and polls until the upgrade leaves its
     * running state. The returned code is mapped in onPostExecute to a callback result and a
     * report.
     */
    private class UpgradeTask extends AsyncTask<Object, Integer, Integer> {
        private DeviceSession device;
        private String firmwarePath;
        private ResultListener callback;
        private ErrorPair errorInfo;

        private int upgradeHandle = -1;
        private int resultCode = -1;
        /**
         * 1 or 2, chosen from the SDK's upgrade step on each poll; onProgressUpdate passes it on
         * as the callback type.
         */
        private int stepType = 1;
        private int errorCode;

        public UpgradeTask(DeviceSession device, String firmwarePath, ResultListener callback) {
            this.device = device;
            this.firmwarePath = firmwarePath;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Sentinel results of -3000 and -3001 stay clear of the status codes returned by
            // getStatus.
            Integer[] returnCodes = {-3000, -3001};
            String fileMd5 = AppPaths.getFileMd5(firmwarePath);
            String expectedMd5 = device.getUpdateInfo() == null ? null : device.getUpdateInfo().getMd5();
            // The comparison ignores case; a missing expected MD5 or an empty computed one counts
            // as a mismatch.
            if (TextUtils.isEmpty(fileMd5) || !fileMd5.equalsIgnoreCase(expectedMd5)) {
                // MD5验证错误
                errorCode = 1100005;
                errorInfo = ErrorTranslator.getInstance().newErrorPair(1100005);
                // Without both info objects no report can be built, so -3000 tells onPostExecute
                // not to report.
                if (device.getDeviceInfoForUpdate() == null || device.getUpdateInfo() == null) {
                    return returnCodes[0];
                }
                // Records the MD5 failure as a type 2 entry; onPostExecute adds a type 3 entry
                // with the same status for -3001.
                UpgradeBusinessImpl.getInstance().addDownload(device.getUuid(),
                        2, device.getDeviceInfoForUpdate().getDeviceType(), device.getDeviceInfoForUpdate().getFirmwareCode(),
                        device.getDeviceInfoForUpdate().getDeviceShortSerialNo(),
                        2002, Calendar.getInstance().getTimeInMillis());
                return returnCodes[1];
            } else {
                // A good checksum is recorded as a finished download (type 2, status 2000), then
                // the upgrade start as type 3, status 3000.
                reportStatus(device, 2, 2000);
                if (!new File(firmwarePath).exists()) {
                    Logger.debug(TAG, "升级包不存在");
                }
                reportStatus(device, 3, 3000);
                // Publishing 0 moves the dialog into the upgrade stage before any device progress
                // exists.
                publishProgress(0);
                acquireWakeLock();
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A negative handle means the upgrade could not start; the SDK's last error
                // becomes the message, and -1 goes to onPostExecute.
                upgradeHandle = UpgradeBusinessImpl.getInstance().insert(device, firmwarePath);
                // Copied to the activity field so the cancel button can reach the running upgrade.
                upgradeTaskId = upgradeHandle;
                if (upgradeHandle < 0) {
                    resultCode = -1;
                    errorInfo = HcNetErrorMessages.getInstance()
                            .newErrorPair(HCNetSDK.getInstance().NET_DVR_GetLastError());
                    return resultCode;
                }
                upgrading = true;
                // Polls once per second while getStatus reports 2 and no cancel has cleared the
                // upgrading flag.
                while (UpgradeBusinessImpl.getInstance().getStatus(upgradeHandle) == 2 && upgrading) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int progress = UpgradeBusinessImpl.getInstance().getProgress(upgradeHandle);
                    Logger.debug(TAG, "升级进度：" + progress);

                    INT_PTR step = new INT_PTR();
                    step.iValue = progress;
                    // A step result of 2 switches the reported type to 2; any other result uses
                    // type 1.
                    int upgradeStatus = HCNetSDK.getInstance().NET_DVR_GetUpgradeStep(upgradeHandle, step);
                    if (upgradeStatus == 2) {
                        stepType = 2;
                    } else {
                        stepType = 1;
                    }
                    publishProgress(progress);
                }
                // After a cancel the status may still be 2, which has no case in onPostExecute and
                // ends in the default failure branch.
                int result = UpgradeBusinessImpl.getInstance().getStatus(upgradeHandle);
                if (result < 0) {
                    errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    errorInfo = HcNetErrorMessages.getInstance()
                            .newErrorPair(HCNetSDK.getInstance().NET_DVR_GetLastError());
                }
                return result;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread for every outcome, so a new upgrade starts with the flag
            // cleared.
            upgrading = false;
            switch (result) {
                // Success: the device is marked as not needing an update before the callback, so
                // the list refresh in progressCallback can drop it.
                case 1:
                    DeviceSession deviceSession = DeviceManager.getInstance().getDevice(device.getDeviceId());
                    deviceSession.getUpdateInfo().setNeedUpdate(0);
                    callback.onResult(1, 100, true, errorInfo);
                    reportStatus(device, 3, 3100);
                    // The follow-up calls for the device run on a separate thread, outside the UI
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UpgradeBusinessImpl.getInstance().start(device);

                            LocalDeviceBusiness.getInstance().addChannel(device);
                        }
                    }).start();

                    // The broadcast is limited to this app's package and carries the device id and
                    // firmware path.
                    Intent intent = new Intent();
                    intent.setAction("com.talbemex.hyuvms.business.deviceUpdate.UpdateFinishedAndReboot");
                    intent.putExtra("reboot_device_id", device.getDeviceId());
                    intent.putExtra("firmware_file_path", firmwarePath);
                    intent.setPackage(CustomApplication.getInstance().getPackageName());
                    sendBroadcast(intent);
                    break;
                // MD5 mismatch with no device info: the failure is shown and nothing is reported.
                case -3000:
                    callback.onResult(1, -1, false, errorInfo);
                    break;
                case -3001:
                    // MD5校验失败
                    callback.onResult(1, -1, false, errorInfo);
                    reportStatus(device, 3, 2002);
                    break;
                // Device status codes 3 to 8 each map to a fixed error message and report status;
                // 6 and 7 share a message but report different statuses.
                case 3:
                    callback.onResult(1, -1, false, ErrorTranslator.getInstance().newErrorPair(1100010));
                    reportStatus(device, 3, 3999);
                    break;
                case 4:
                    callback.onResult(1, -1, false, ErrorTranslator.getInstance().newErrorPair(1100011));
                    reportStatus(device, 3, 3001);
                    break;
                case 5:
                    callback.onResult(1, -1, false, ErrorTranslator.getInstance().newErrorPair(1100006));
                    reportStatus(device, 3, 3002);

                    break;
                case 6:
                    callback.onResult(1, -1, false, ErrorTranslator.getInstance().newErrorPair(1100008));
                    reportStatus(device, 3, 3003);
                    break;
                case 7:
                    callback.onResult(1, -1, false, ErrorTranslator.getInstance().newErrorPair(1100008));
                    reportStatus(device, 3, 3004);
                    break;
                case 8:
                    callback.onResult(1, -1, false, ErrorTranslator.getInstance().newErrorPair(1100009));
                    reportStatus(device, 3, 3005);
                    break;
                // Covers a failed insert and a negative final status. After a failed insert
                // errorCode is still 0, so it reports 3999; only SDK error 48 reports 3003.
                case -1:
                    callback.onResult(1, -1, false, errorInfo);
                    switch (errorCode) {
                        case 48:
                            reportStatus(device, 3, 3003);
                            break;
                        default:
                            reportStatus(device, 3, 3999);
                            break;
                    }
                    break;
                // Any other status, such as 0 or a leftover 2, shows a generic failure and reports
                // 3999.
                default:
                    callback.onResult(1, -1, false, ErrorTranslator.getInstance().newErrorPair(1100012));
                    reportStatus(device, 3, 3999);
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Only the first value is used; each publishProgress call passes exactly one.
            int progress = values[0];
            if (stepType == 1) {
                if (callback != null) {
                    callback.onResult(1, progress, false, null);
                }
            } else if (stepType == 2) {
                if (callback != null) {
                    callback.onResult(2, progress, false, null);
                }
            }

        }
    }

}
