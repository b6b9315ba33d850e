/*
 * Application subclass that, in the main process only, sets up configuration stores, the device
 * SDKs, the file downloader and push messaging, then uses activity lifecycle callbacks to decide
 * when push should start. Two flags tie the callbacks together: when a stopping activity leaves
 * the app out of the foreground, pendingPushStart may be set and inBackground may be set, and a
 * later onActivityStarted starts push only when the first is true and the second false. Other
 * classes reach shared helpers through the static instance, which onCreate assigns before
 * initModules runs.
 */
package com.talbemex.hyuvms.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.multidex.MultiDex;

import com.talbemex.hyuvms.app.config.DeviceConfig;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.app.init.AppEnvironment;
import com.talbemex.hyuvms.app.init.CloudMessageSync;
import com.talbemex.hyuvms.app.init.GlobalSdkInit;
import com.talbemex.hyuvms.app.init.ManagerInitializer;
import com.talbemex.hyuvms.app.init.NetSdkInit;
import com.talbemex.hyuvms.app.init.ReceiverRegistry;
import com.talbemex.hyuvms.app.init.ScreenMetrics;
import com.talbemex.hyuvms.app.ezviz.verifycode.BlockingVerifier;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.business.cloudmessage.registration.PushRegistrar;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.streamconfig.StreamConfigImpl;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.ProcessUtils;
import com.talbemex.hyuvms.common.constant.PushMessageKeys;
import com.talbemex.hyuvms.common.constant.ThemeConfig;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.ui.control.devices.qrcode.CaptureActivity;
import com.talbemex.hyuvms.ui.control.images.ImagesViewActivity;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;
import com.flurry.android.FlurryAgent;
import com.hikvision.netsdk.HCNetSDK;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.videogo.main.EzvizWebViewActivity;

import hik.pm.gaia.app.Gaia;
import hik.pm.service.ezviz.sdk.SdkTypes.SdkType;
import hik.pm.service.ezviz.sdk.SdkManager;
import hik.pm.service.ezviz.push.channel.GetuiPushService;
import hik.pm.service.ezviz.push.channel.PushServiceProxy;
import hik.pm.service.ezviz.push.getui.callback.StringCallback;
import hik.pm.service.ezviz.push.getui.service.GeTuiIntentService;
import hik.pm.tool.log.Log2;

import java.net.Proxy;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义Application
 *
 */
public class CustomApplication extends Application {
    /**
     * Null until onCreate runs, so singletons that read it in their constructors must not be
     * created earlier.
     */
    private static CustomApplication instance;
    private static String LOG_TAG = "";
    private Handler handler;
    private StringCallback pushListener;
    private ReceiverRegistry activityCache = null;
    private BlockingVerifier settingsStore = null;
    private CloudMessageSync appDelegate = null;
    private AppEnvironment sessionInfo = null;
    private ScreenMetrics networkState = null;
    /**
     * Blocks the deferred push start in onActivityStarted while true; cleared only through
     * setInBackground.
     */
    private boolean inBackground = false;
    private boolean pushPaused = false;
    /**
     * Set on stop when leaving the foreground with the open SDK active, and cleared once
     * onActivityStarted starts push.
     */
    private boolean pendingPushStart = false;

    static {
        // Runs once when the class is initialized, before attachBaseContext or onCreate.
        System.loadLibrary("gnustl_shared"); // 加载c++库文件
    }

    /**
     * 获得自身单例对象
     *
     * @return
     */
    public static CustomApplication getInstance() {
        return instance;
    }

    /**
     * 初始化模块
     */
    private void initModules() {
        // 档案模块初始化
        SystemConfig.getInstance().init(this);
        DeviceConfig.getInstance().init(this);
        ConfigManager.getInstance().init(this);

        // 依附于CustomApplication
        LocalDeviceBusiness.getInstance().attach(this);

        // Gaia初始化
        Gaia.init(this);

        // NetSDK初始化
        new NetSdkInit(this);

        // Manager系列初始化
        new ManagerInitializer(this);

        // 接收者注册
        this.activityCache = new ReceiverRegistry(this);

        // 屏幕监听
        this.networkState = new ScreenMetrics(this);

        this.settingsStore = new BlockingVerifier();

        // 应用会话信息
        this.sessionInfo = new AppEnvironment(this);

        // 23 is Android 6.0; ThemeConfig.enabled is switched on for such targets and never
        // switched off here.
        if (sessionInfo.getTargetSdkVersion() >= 23) {
            ThemeConfig.enabled = true;
        }

        this.appDelegate = new CloudMessageSync(this);

        // 下载文件进程 初始化，连接超时与读取超时均为15秒，不使用代理
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000)
                        .readTimeout(15000)
                        .proxy(Proxy.NO_PROXY)))
                .commit();

        // The global SDK is initialized only when both conditions hold at startup.
        if (CloudAddressManager.getInstance().isMuted() && MenuType.MENU_ACCOUNT.isEnabled()) {
            new GlobalSdkInit().initGlobalSdk();
        }
    }

    private void registerLifecycleCallbacks() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) {
                // When the Ezviz account is off or the SDK type is not the open SDK, any pending
                // start is dropped so the block below does nothing.
                if (!EzvizAccountBusiness.getInstance().isEnabled() || SdkManager.getSdkType() != SdkType.OPEN_SDK_TYPE) {
                    CustomApplication.this.pendingPushStart = false;
                }

                // With inBackground still true the flag stays set, so push starts on a later
                // activity start once background state is cleared.
                if (!CustomApplication.this.inBackground && CustomApplication.this.pendingPushStart) {
                    CustomApplication.this.startPushService();
                    CustomApplication.this.pendingPushStart = false;
                }

            }

            public void onActivityStopped(Activity activity) {
                // Stops of these three activities never change the push or background flags.
                if (!(activity instanceof RootActivity) && !(activity instanceof CaptureActivity) && !(activity instanceof ImagesViewActivity)) {
                    if (!CustomApplication.this.isAppForeground()) {
                        if (EzvizAccountBusiness.getInstance().isEnabled() && SdkManager.getSdkType() == SdkType.OPEN_SDK_TYPE) {
                            CustomApplication.this.pendingPushStart = true;
                        }

                        if (CustomApplication.getInstance().getSessionInfo().hasSavedVersion()) {
                            CustomApplication.this.inBackground = true;
                        }
                    } else if (!((PowerManager) CustomApplication.this.getSystemService("power")).isScreenOn() && CustomApplication.getInstance().getSessionInfo().hasSavedVersion()) {
                        CustomApplication.this.inBackground = true;
                    }

                }
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof EzvizWebViewActivity) {
                    // 6 and 1 are the sensor-landscape and portrait orientation constants, so a
                    // portrait screen state puts the web view into landscape and otherwise
                    // portrait.
                    if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
                        activity.setRequestedOrientation(6);
                    } else {
                        activity.setRequestedOrientation(1);
                    }
                } else if (activity instanceof RootActivity && EzvizAccountBusiness.getInstance().isEnabled() && SdkManager.getSdkType() == SdkType.OPEN_SDK_TYPE) {
                    // Creating the root activity starts push at once under the open SDK,
                    // independent of pendingPushStart.
                    CustomApplication.this.startPushService();
                }

            }

            public void onActivityResumed(Activity activity) {
                // The current activity tracked by ActivityStack is updated here only, on resume.
                ActivityStack.getInstance().setCurrentActivity(activity);
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 开始推送服务
     */
    private void startPushService() {
        Log2.log(LOG_TAG, "");
        // A fresh service and proxy are built on each call and not kept.
        GetuiPushService pushService = new GetuiPushService();
        PushServiceProxy serviceProxy = new PushServiceProxy(pushService);
        serviceProxy.start(getInstance().getApplicationContext());
    }

    /**
     * 推送服务是否在后台
     *
     * @param inBackground
     */
    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    /**
     * 是否为栈顶Activity
     * @param tag
     * @return
     */
    public boolean isTopActivity(Activity tag) {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Compares only the class name of the top task's top activity with the given activity's
        // class, so another instance of the same class also matches.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        String cmpName = runningTaskInfos.get(0).topActivity.getClassName();
        return cmpName.equals(tag.getClass().getName());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        //支持拆分dex
        MultiDex.install(this);
    }

    public void cleanup() {
        // Reloads stream configuration, releases the network SDK, then unregisters the receivers
        // registered in initModules.
        StreamConfigImpl.getInstance().reload();
        HCNetSDK.getInstance().NET_DVR_Cleanup();
        this.activityCache.unregisterAll();
    }

    public void setPushPaused(boolean pushPaused) {
        this.pushPaused = pushPaused;
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * 设置挂起启动消息
     * @param pendingPushStart
     */
    public void setPendingPushStart(boolean pendingPushStart) {
        this.pendingPushStart = pendingPushStart;
    }

    public ReceiverRegistry getActivityCache() {
        return activityCache;
    }

    public AppEnvironment getSessionInfo() {
        return sessionInfo;
    }

    public CloudMessageSync getAppDelegate() {
        return appDelegate;
    }

    /**
     * 屏幕状态
     */
    public ScreenMetrics getNetworkState() {
        return networkState;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isPushPaused() {
        return pushPaused;
    }

    /**
     * Getui推送注册
     */
    public void registerPush() {
        // Registers the listener built in onCreate; unregisterPush removes that same object.
        GeTuiIntentService.addMessageListener(this.pushListener);
    }

    /**
     * 解除推送注册
     */
    public void unregisterPush() {
        GeTuiIntentService.removeMessageListener(this.pushListener);
    }

    /**
     * 是否程序在前台运行
     */
    public boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = this.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // Walks the running processes until one has this package name and importance 100
        // (foreground); reaching the end or a null list gives false.
        if (appProcessInfos != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> appProcessInfoIterator = appProcessInfos.iterator();
            ActivityManager.RunningAppProcessInfo appProcessInfo = null;
            do {
                if (!appProcessInfoIterator.hasNext())
                    return false;
                appProcessInfo = appProcessInfoIterator.next();
            } while (!(appProcessInfo.processName.equals(packageName) && appProcessInfo.importance == 100));

            return true;
        }

        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(LOG_TAG, "");
        instance = this;
        // Other processes still get instance assigned but no modules, handler, callbacks or push
        // listener.
        if (ProcessUtils.isMainProcess(this.getApplicationContext())) {
            this.initModules();
            this.handler = new Handler();
            // Starts in background state when a saved version exists.
            this.inBackground = this.getSessionInfo().hasSavedVersion();
            this.registerLifecycleCallbacks();
            // Each Getui message is rebroadcast as an intent carrying the raw text, a source
            // marker and isFromGetui set to true.
            this.pushListener = new StringCallback() {
                @Override
                public void onResult(String message) {
                    Logger.log(CustomApplication.LOG_TAG, "收到个推消息，message : " + message);
                    Intent intent = new Intent("com.ezviz.push.sdk.android.intent.action.MESSAGE");
                    intent.putExtra(PushMessageKeys.ext, message);
                    intent.putExtra(PushMessageKeys.messageFrom, PushMessageKeys.ezvizMessage);
                    intent.putExtra(PushMessageKeys.isFromGetui, true);
                    CustomApplication.getInstance().sendBroadcast(intent);
                }
            };
            Logger.log(CustomApplication.LOG_TAG, "" + EzvizAccountBusiness.getInstance().isEnabled());
            // The open SDK uses the Getui listener; any other SDK type registers the FCM id on a
            // new thread, off the main thread.
            if (EzvizAccountBusiness.getInstance().isEnabled()) {
                if (SdkManager.getSdkType() == SdkType.OPEN_SDK_TYPE) {
                    this.registerPush();
                } else {
                    (new Thread(new Runnable() {
                        public void run() {
                            (new PushRegistrar()).register(false, SystemConfig.getInstance().getFcmRegisterId());
                        }
                    })).start();
                }
            }

            FlurryAgent.setLogEnabled(false);

            // The analytics user id is the device serial from Build.SERIAL.
            FlurryAgent.setUserId(android.os.Build.SERIAL);
            FlurryAgent.init(this, "");
        }
    }
}
