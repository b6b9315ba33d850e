/*
 * Bound service that checks devices for newer firmware, downloads the packages, and follows each
 * upgrade until the device shows up again or a time limit passes. Clients reach every operation
 * through LocalBinder, which starts AsyncTasks on the thread pool or plain threads, so most of the
 * work runs off the main thread. A check fills each DeviceSession's update info, and
 * broadcastUpdateAvailability then tells the rest of the app; package URLs found by the check feed
 * the downloader. Upgrade tasks and the SADP search listener share upgradingDevices under lock and
 * persist records through ConfigManager. CheckPendingUpgradeTask later resolves any of those
 * records that are still left.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.talbemex.hyuvms.util.AppPaths;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.StringUtils2;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.service.SadpDeviceManager;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.sadp.SadpDeviceFinder;
import com.talbemex.hyuvms.business.upgrade.UpgradeBusinessImpl;
import com.talbemex.hyuvms.business.upgrade.FirmwarePackageDownloadBusinessImpl;
import com.talbemex.hyuvms.business.upgrade.DeviceUpdateConfigBusinessImpl;
import com.talbemex.hyuvms.manager.upgrade.UpgradeObserverHub;
import com.talbemex.hyuvms.data.sadp.SadpDeviceStore;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.database.model.UpdateDevice;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.SADPDevice;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.moblie.deviceupdate.DeviceUpdate;
import com.moblie.deviceupdate.entity.DeviceInfoForUpdate;
import com.moblie.deviceupdate.entity.UpdateInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

@SuppressWarnings("FieldCanBeLocal")
public class CheckNewerVerisionService extends Service {

    /**
     * Replaced by each initDownloadListener call; the pending callback pauses downloads through
     * whatever object this field holds at that moment.
     */
    private FileDownloadListener downloadListener;
    private LocalBinder binder = new LocalBinder();

    /**
     * Set only after DeviceUpdate accepts the table, so a failed load is tried again by the next
     * check task.
     */
    private boolean reflectTableLoaded = false;      //设备映射表是否加载完成

    /**
     * Shared by DeviceUpgradeTask threads and the SADP search listener; additions and removals
     * happen under lock, and a device leaving this list also ends that device's wait loop.
     */
    private ArrayList<DeviceSession> upgradingDevices = new ArrayList<>(); //正在进行固件升级的设备List
    /**
     * One flag for all upgrade tasks: cancelUpgrade sets it for every task still polling, and each
     * new DeviceUpgradeTask clears it before it starts waiting.
     */
    private boolean upgradeCancelled = false;
    /**
     * Set by the download listener's error callback and cleared by its pending callback;
     * resumeDownloads restarts downloads only while it is true.
     */
    private boolean downloadFailed = false;
    private final Object lock = new Object();
    private final Object extraLock = new Object();

    private SadpDeviceManager.SadpSearchListener sadpSearchListener;

    /**
     * Removes the in-memory entry under lock, then deletes the persisted record, so
     * CheckPendingUpgradeTask will not report this device again.
     */
    private void removeUpgradingDevice(DeviceSession device) {
        synchronized (lock) {
            upgradingDevices.remove(device);
        }
        ConfigManager.getInstance().removeUpdateDevice(device.getDeviceId());
    }

    /**
     * Records an upgrade result with type 4 and the current time, using the session uuid as task
     * id; DeviceUpgradeTask stores that same uuid as the persisted record's task id, so
     * reportPendingUpgradeResult reports under the same id.
     */
    private void reportUpgradeResult(DeviceSession deviceSession, int errorCode) {
        UpgradeBusinessImpl.getInstance().addDownload(deviceSession.getUuid(), 4, deviceSession.getDeviceInfoForUpdate().getDeviceType(), deviceSession.getDeviceInfoForUpdate().getFirmwareCode(),
                deviceSession.getDeviceInfoForUpdate().getDeviceShortSerialNo(), errorCode, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Same report built from a persisted record. It passes the stored firmware code, as the
     * session version does.
     */
    private static void reportPendingUpgradeResult(UpdateDevice updateDevice, int errorCode) {
        UpgradeBusinessImpl.getInstance().addDownload(updateDevice.getTaskId(), 4, updateDevice.getDeviceType(), updateDevice.getFirmwareCode(),
                updateDevice.getSerial(), errorCode, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * 从asset读取设备映射表xml文件，并加载设备映射表
     *
     * @return 映射表是否加载成功
     */
    private boolean loadDeviceReflectTable() {
        // Lines are appended without separators, so the table reaches DeviceUpdate as a single
        // line; if opening or reading fails, whatever was read so far is still passed on.
        String res = "";
        StringBuilder Result = new StringBuilder();
        //从asset读取设备映射表xml文件
        BufferedReader br = null;
        try {
            AssetManager mAssetManager = CustomApplication.getInstance().getAssets();
            InputStreamReader isr = new InputStreamReader(mAssetManager.open("DevReflectTable.xml"));
            br = new BufferedReader(isr);
            while ((res=br.readLine())!=null) {
                Result.append(res);
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only a return value of 1 counts as loaded; any other value leaves reflectTableLoaded
        // false.
        int loadTableCode = DeviceUpdate.getInstance().loadReflectTable(Result.toString());
        Logger.debug("LocalDeviceLoginService","下载设备映射表结果"+loadTableCode);
        return loadTableCode == 1;
    }

    private static String getParentFolderName(String path) {
        String name = null;
        String[] pathSegment = path.split("/");
        int count = pathSegment.length;
        if (count - 2 >= 0) {
            name = pathSegment[count - 2];
        }
        return name;
    }

    //升级时初始化SADP搜索监听（用于标识一个设备是否升级成功）
    private void initCacheListener() {
        // Runs after each SADP search; every upgrading device whose serial appears among the found
        // devices is reported with code 4000, taken off the list and has its persisted record
        // deleted. Removal goes through the iterator so the list can shrink during the walk
        // without a ConcurrentModificationException.
        sadpSearchListener = new SadpDeviceManager.SadpSearchListener() {
            @Override
            public void onSearchFinished() {
                synchronized (lock) {
                    Iterator<DeviceSession> iterator = upgradingDevices.iterator();
                    while (iterator.hasNext()){
                        DeviceSession deviceSession = iterator.next();
                        boolean flag = false;
                        for (SADPDevice sadpDevice : SadpDeviceStore.getInstance().getDevices()) {
                            if (deviceSession.getSerial().equals(sadpDevice.getSerial())){
                                flag = true;
                                break;
                            }
                        }
                        if (flag){
                            reportUpgradeResult(deviceSession, 4000);
                            iterator.remove();
                            ConfigManager.getInstance().removeUpdateDevice(deviceSession.getDeviceId());
                        }
                    }
                }
            }
        };

    }

    private static String getFileName(String path) {
        String name = null;
        String[] pathSegment = path.split("/");
        int count = pathSegment.length;
        if (count - 1 >= 0) {
            name = pathSegment[count - 1];
        }
        return name;
    }

    //开始下载所有待升级设备的升级包
    private void startPackageDownloads() {
        // Scans every device in DeviceManager, not just those from one check, and collects each
        // package URL of a device flagged needUpdate == 1; a fresh listener and the download call
        // happen only when at least one URL was found.
        ArrayList<String> urls = new ArrayList<>();

        for (DeviceSession deviceSession : DeviceManager.getInstance().getDevices()) {
            if (deviceSession.getUpdateInfo().getNeedUpdate() == 1 && !TextUtils.isEmpty(deviceSession.getUpdateInfo().getPackageUrl())) {
                urls.add(deviceSession.getUpdateInfo().getPackageUrl());
            }
        }
        if (urls.size() > 0) {
            initDownloadListener();
            FirmwarePackageDownloadBusinessImpl.getInstance().onCompleted(downloadListener, urls);
        }
    }

    //初始化下载监听器
    private void initDownloadListener() {
        //文件下载监听器
        downloadListener = new FileDownloadListener() {
            @Override
            protected void warn(BaseDownloadTask task) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Logger.error("LocalDeviceLoginService", "下载失败:" + task.getUrl());
                // Remembered so that resumeDownloads can later start the whole batch again.
                downloadFailed = true;
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Each pending task clears the failure flag. A separate thread then measures used
                // storage and pauses this listener's downloads when it exceeds getId() mebibytes,
                // e.g. getId() of 500 gives a limit of 524,288,000 bytes.
                downloadFailed = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long size = DeviceUpdateConfigBusinessImpl.getInstance().getSize();
                        Logger.debug("LocalDeviceLoginService", "下载开始前，检测目前占用空间大小:" + size);
                        if (size > DeviceUpdateConfigBusinessImpl.getInstance().getId() * 1024L * 1024L) {
                            FileDownloader.getImpl().pause(downloadListener);
                        }
                    }
                }).start();
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Logger.debug("LocalDeviceLoginService", "下载进行中:" + task.getSoFarBytes());
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Logger.debug("LocalDeviceLoginService", "下载停止:" + task.getUrl());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                Logger.debug("LocalDeviceLoginService", "固件升级包下载完成,更新缓存页面" + task.getTargetFilePath());
                // Observers registered with the hub are notified after every finished package.
                UpgradeObserverHub.getInstance().notifyDeviceListeners();
            }
        };
    }

    //有待升级设备时发送广播
    public void broadcastUpdateAvailability() {
        // Counts devices flagged needUpdate == 1; with none, the observer hub is resumed,
        // otherwise an availability broadcast is sent that setPackage limits to this app's own
        // package.
        int unUpdateDevices = 0;
        for (DeviceSession deviceSession : DeviceManager.getInstance().getDevices()) {
            if (deviceSession.getUpdateInfo().getNeedUpdate() == 1) {
                unUpdateDevices++;
            }
        }
        if (unUpdateDevices == 0) {
            UpgradeObserverHub.getInstance().resume();
        } else {
            Intent intent = new Intent();
            //通知存在可升级设备
            intent.setAction("com.talbemex.hyuvms.business.deviceUpdate.HasDeviceUpdatable");
            intent.setPackage(CustomApplication.getInstance().getPackageName());
            sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The SADP listener is created once per service instance; DelayedRegisterTask registers
        // this same object, and DeviceUpgradeTask and onDestroy unregister it.
        initCacheListener();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregisters the SADP listener and releases DeviceUpdate before the service goes away.
        SadpDeviceFinder.getInstance().removeListener(sadpSearchListener);
        DeviceUpdate.getInstance().unInit();
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private static class CheckPendingUpgradeTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... objects) {
            // Resolves persisted upgrade records. Records younger than five minutes (5*60*1000 =
            // 300000 ms, the same limit DeviceUpgradeTask polls against) are left for a later run;
            // older ones are reported once and then deleted.
            ArrayList<UpdateDevice> updateDevices = ConfigManager.getInstance().getUpdateDevices();
            if(updateDevices == null || updateDevices.isEmpty()){
                return null;
            }else {
                for (UpdateDevice updateDevice : updateDevices){
                    long cTime = Calendar.getInstance().getTimeInMillis();
                    if (cTime - updateDevice.getTimestamp() > 5*60*1000){
                        DeviceSession deviceSession = DeviceManager.getInstance().getDevice(updateDevice.getDeviceId());
                        // The record of an unknown device is dropped, and the loop moves on to
                        // the next record.
                        if(deviceSession == null){
                            ConfigManager.getInstance().removeUpdateDevice(updateDevice.getDeviceId());
                            continue;
                        }
                        // A monitored device is reported with 4000 and its channel removed; any
                        // other device is reported with 4001. In both cases the record is deleted,
                        // so it is reported only once.
                        if (LocalDeviceBusiness.getInstance().isMonitored(deviceSession)){
                            reportPendingUpgradeResult(updateDevice, 4000);
                            ConfigManager.getInstance().removeUpdateDevice(updateDevice.getDeviceId());
                            LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                        }else {
                            reportPendingUpgradeResult(updateDevice, 4001);
                            ConfigManager.getInstance().removeUpdateDevice(updateDevice.getDeviceId());
                        }
                    }
                }
                return null;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DelayedRegisterTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... objects) {
            try {
                // Waits one minute, then requests a search timeout of 30; the listener is added
                // only when setSearchTimeout returns true.
                Thread.sleep(1 * 60 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(SadpDeviceFinder.getInstance().setSearchTimeout(30)){
                SadpDeviceFinder.getInstance().addListener(sadpSearchListener);
            }
            return null;
        }
    }
    //记录升级设备并等待设备升级结果
    @SuppressLint("StaticFieldLeak")
    private class DeviceUpgradeTask extends AsyncTask<Object, Object, Object> {

        private DeviceSession device;
        private boolean completed = false;
        private UpdateDevice deviceTask;

        DeviceUpgradeTask(DeviceSession device) {
            this.device = device;
            deviceTask = new UpdateDevice();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // The record is saved first with start time uTime, so if this task never finishes,
            // CheckPendingUpgradeTask can still report it once five minutes have passed.
            long uTime = Calendar.getInstance().getTimeInMillis();
            deviceTask.setDeviceId(device.getDeviceId());
            deviceTask.setDeviceType(device.getDeviceInfoForUpdate().getDeviceType());
            deviceTask.setTimestamp(uTime);
            deviceTask.setTaskId(device.getUuid());
            deviceTask.setSerial(device.getDeviceInfoForUpdate().getDeviceShortSerialNo());
            deviceTask.setFirmwareCode(device.getDeviceInfoForUpdate().getFirmwareCode());
            deviceTask.setFirmwareVersion(device.getDeviceInfoForUpdate().getFirmwareVersion());
            deviceTask.setFirmwareBuildDate(device.getDeviceInfoForUpdate().getFirmwareBuildDate());
            ConfigManager.getInstance().saveUpdateDevice(deviceTask);
            synchronized (lock) {
                upgradingDevices.add(device);
            }
            // Clearing the flag here means a cancelUpgrade issued before this point has no effect
            // on this task.
            upgradeCancelled = false;
            try {
                // The first check comes one minute after the start; polling then repeats every
                // second until 300000 ms (five minutes) after uTime, which leaves about four more
                // minutes of checks.
                Thread.sleep(1 * 60 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long cTime = Calendar.getInstance().getTimeInMillis();
            // The loop also ends when the SADP listener has removed the device from
            // upgradingDevices, or when cancelUpgrade was called.
            while (cTime - uTime < 300000 && !completed && upgradingDevices.contains(device) && !upgradeCancelled) {
                if (LocalDeviceBusiness.getInstance().isMonitored(device)) {
                    completed = true;
                    // Once the device is monitored again, the search stops, the listener is
                    // removed, the device is unlisted and 4000 is reported, returning before the
                    // 4001 path below.
                    SadpDeviceFinder.getInstance().stopSearch();
                    SadpDeviceFinder.getInstance().removeListener(sadpSearchListener);
                    removeUpgradingDevice(device);
                    reportUpgradeResult(device, 4000);
                    return null;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cTime = Calendar.getInstance().getTimeInMillis();
                }
            }
            // Every exit except cancellation reports 4001; the cleanup that follows runs in all
            // cases, cancellation included.
            if(!upgradeCancelled) {
                reportUpgradeResult(device, 4001);
            }
            SadpDeviceFinder.getInstance().stopSearch();
            SadpDeviceFinder.getInstance().removeListener(sadpSearchListener);
            removeUpgradingDevice(device);
            return null;
        }
    }

    //清除所有设备的待升级标识
    @SuppressLint("StaticFieldLeak")
    private class ClearUpdateTask extends AsyncTask {

        private ArrayList<DeviceSession> devices;

        ClearUpdateTask(ArrayList<DeviceSession> devices) {
            this.devices = devices;
        }

        /**
         * 遍历所有设备隐藏全部设备的待升级标志
         *
         * @param params 默认参数数组
         * @return 当前可升级设备个数
         */
        protected Integer clearAllNeedUpdate(Object... params) {
            // Gives every passed device a fresh UpdateInfo with needUpdate 0, so these devices no
            // longer count in broadcastUpdateAvailability.
            int updatedDevices = 0;
            for (DeviceSession deviceSession : devices) {
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.setNeedUpdate(0);
                deviceSession.setUpdateInfo(updateInfo);
            }
            return updatedDevices;
        }

        protected void onClearFinished(Integer updatableDevices) {
            // Runs on the main thread after doInBackground, so the broadcast always follows the
            // reset.
            broadcastUpdateAvailability();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return clearAllNeedUpdate(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onClearFinished((Integer) o);
        }
    }

    //检测所有设备的更新
    @SuppressLint("StaticFieldLeak")
    private class CheckDeviceUpdateTask extends AsyncTask {

        private ArrayList<DeviceSession> devices;
        private boolean delayed;
        /**
         * URLs collected during this run; onCheckFinished hands them to the downloader.
         */
        private ArrayList<String> packageUrls = new ArrayList<>();

        CheckDeviceUpdateTask(ArrayList<DeviceSession> devices, boolean timeout) {
            this.devices = devices;
            this.delayed = timeout;
        }

        /**
         * 遍历设备更新设备的待升级标志
         *
         * @param params 默认参数数组
         * @return 当前可升级设备个数
         */
        protected Integer runDeviceChecks(Object... params) {
            // The mapping table is loaded before any device is checked; loading is attempted on
            // each run until one succeeds.
            if(!reflectTableLoaded){
                if(loadDeviceReflectTable()){
                    reflectTableLoaded = true;
                }
                Logger.debug("LocalDeviceLoginService","传入xml结果："+reflectTableLoaded);
            }
            // Delayed runs, which checkSingleDevice requests, wait three seconds before checking.
            if (delayed) {
                try{Thread.sleep(3000);
                }catch (Exception e) {
                e.printStackTrace();
                }
            }
            int updatableDevices = 0;
            for (DeviceSession deviceSession : devices) {
                // Devices that are online or have an IP address are checked only if they are
                // monitored; every other device gets needUpdate 0. Availability is broadcast after
                // each device, so receivers may get one broadcast per device.
                if (LocalDeviceBusiness.getInstance().isOnline(deviceSession)
                    || !TextUtils.isEmpty(deviceSession.getIpAddress())){
                    if (LocalDeviceBusiness.getInstance().isMonitored(deviceSession)) {
                        DeviceInfoForUpdate deviceInfoForUpdate = new DeviceInfoForUpdate(deviceSession.getChannelLimit(),deviceSession.getProxyPort(),
                                deviceSession.getIpAddress(),deviceSession.getSerial());
                        UpdateInfo updateInfo = new UpdateInfo();
                        // updateInfo is passed in to be filled; both objects are stored on the
                        // session, where reportUpgradeResult and DeviceUpgradeTask read them, and
                        // a new uuid ties this check's reports together.
                        int updateResult = DeviceUpdate.getInstance().checkDeviceUpdateState(deviceInfoForUpdate, updateInfo);
                        deviceSession.setUpdateInfo(updateInfo);
                        deviceSession.setDeviceInfoForUpdate(deviceInfoForUpdate);
                        deviceSession.setUuid(StringUtils2.generateUuid());
                        if (updateInfo.getNeedUpdate() == 1) {
                            updatableDevices++;
                            if (!TextUtils.isEmpty(updateInfo.getPackageUrl())) {
                                packageUrls.add(updateInfo.getPackageUrl());
                            }
                        }
                        // A result of 2 is recorded as type 1 with code 1000, and -1 with code
                        // 1001; any other result adds no record.
                        if (updateResult == 2) {
                            UpgradeBusinessImpl.getInstance().addDownload(deviceSession.getUuid(), 1, deviceInfoForUpdate.getDeviceType(), deviceInfoForUpdate.getFirmwareCode(),
                                    deviceInfoForUpdate.getDeviceShortSerialNo(), 1000, Calendar.getInstance().getTimeInMillis());
                        } else if (updateResult == -1) {
                            UpgradeBusinessImpl.getInstance().addDownload(deviceSession.getUuid(), 1, deviceInfoForUpdate.getDeviceType(),
                                    deviceInfoForUpdate.getFirmwareCode(), deviceInfoForUpdate.getDeviceShortSerialNo(), 1001, Calendar.getInstance().getTimeInMillis());
                        }
                        // The channel is removed after every check of a monitored device.
                        LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                    } else {
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.setNeedUpdate(0);
                        deviceSession.setUpdateInfo(updateInfo);
                    }
                    broadcastUpdateAvailability();
                }else {
                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.setNeedUpdate(0);
                    deviceSession.setUpdateInfo(updateInfo);
                    broadcastUpdateAvailability();
                }
            }
            Logger.debug("LocalDeviceLoginService", "设备检查检测完成,可以更新的设备数量:" + updatableDevices);
            return updatableDevices;
        }

        protected void onCheckFinished(Integer updatableDevices) {
            // Runs on the main thread; downloads start only when URLs were found and the download
            // config reports isPaused() as true.
            if (!packageUrls.isEmpty() && DeviceUpdateConfigBusinessImpl.getInstance().isPaused()) {
                initDownloadListener();
                FirmwarePackageDownloadBusinessImpl.getInstance().onCompleted(downloadListener, packageUrls);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runDeviceChecks(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onCheckFinished((Integer) o);
        }
    }

    /**
     * Handed to bound clients; each method starts its work asynchronously and returns at once,
     * except notifyUpdatable, cancelUpgrade and setDownloadEnabled(false), which act directly.
     */
    public class LocalBinder extends Binder {
        public void notifyUpdatable() {
            broadcastUpdateAvailability();
        }
        public void checkSingleDevice(DeviceSession deviceSession) {
            ArrayList<DeviceSession> devices = new ArrayList<>();
            devices.add(deviceSession);
            // Single-device checks pass delayed = true, which adds the three-second wait.
            new CheckDeviceUpdateTask(devices, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void deleteStalePackage(String url) {
            new DeleteStalePackageTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void checkDevices(ArrayList<DeviceSession> devices) {
            // When isDone() is false, the devices are not checked but cleared, so none of them
            // shows as updatable.
            if (DeviceUpdateConfigBusinessImpl.getInstance().isDone()) {
                new CheckDeviceUpdateTask(devices, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new ClearUpdateTask(devices).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        public void setDownloadEnabled(boolean enable) {
            // false calls FileDownloader.getImpl().pauseAll() and starts nothing.
            if(!enable){
                FileDownloader.getImpl().pauseAll();
                return;
            }
            Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    startPackageDownloads();
                }
            });
            downloadThread.start();
        }

        public void startDelayedRegister() {
            new DelayedRegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void startDeviceUpgrade(DeviceSession device) {
            new DeviceUpgradeTask(device).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void startCachePendingCheck() {
            new CheckPendingUpgradeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void cancelUpgrade() {
            // Affects every DeviceUpgradeTask that is currently waiting; each stops at its next
            // check without reporting 4001.
            upgradeCancelled = true;
        }

        public void resumeDownloads() {
            // Restarts the whole batch through startPackageDownloads, but only when the config
            // reports paused downloads and the last download event was an error.
            if (DeviceUpdateConfigBusinessImpl.getInstance().isPaused()) {
                if (downloadFailed) {
                    Thread downloadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("LocalDeviceLoginService", "执行后台恢复下载");
                            startPackageDownloads();
                        }
                    });
                    downloadThread.start();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static class DeleteStalePackageTask extends AsyncTask<Object, Object, Object> {
        private String filePath;

        /**
         * Number of devices that still need this package; it starts at 0 for each task.
         */
        private int cases;

        DeleteStalePackageTask(String filePath) {
            this.filePath = filePath;
            cases = 0;
        }

        @Override
        protected Object doInBackground(Object... objects) {

            if (TextUtils.isEmpty(filePath) || filePath.length() < 4) {
                return null;
            }
            String old = filePath.substring(0, 4);
            if(!TextUtils.isEmpty(old) && old.equals("http")){
                String fileName = getFileName(filePath);
                String fileFolder = getParentFolderName(filePath);
                if(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileFolder)){
                    return null;
                }
                filePath = AppPaths.getDownloadDir() + File.separator + fileFolder + File.separator + fileName;
            }
            // Counts devices still flagged for update whose package maps to the same local path;
            // devices with no update info, an empty URL or unusable path segments are skipped.
            for (DeviceSession deviceSession : DeviceManager.getInstance().getDevices()) {
                if (deviceSession.getUpdateInfo() == null) {
                    continue;
                }
                if (deviceSession.getUpdateInfo().getNeedUpdate() == 1) {
                    String url = deviceSession.getUpdateInfo().getPackageUrl();
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    String fileName = getFileName(deviceSession.getUpdateInfo().getPackageUrl());
                    String fileFolder = getParentFolderName(deviceSession.getUpdateInfo().getPackageUrl());
                    if(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileFolder)){
                        continue;
                    }
                    if (filePath.equals(AppPaths.getDownloadDir() + File.separator + fileFolder + File.separator + getFileName(deviceSession.getUpdateInfo().getPackageUrl()))) {
                        cases++;
                    }
                }
            }

            // The file is deleted only when no device still needs it.
            if (cases == 0) {
                try {
                    File packageFile = new File(filePath);
                    if (packageFile.exists()) {
                        packageFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
