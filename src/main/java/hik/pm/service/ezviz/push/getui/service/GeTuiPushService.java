/*
 * Android service that hosts the push SDK's work by forwarding its lifecycle callbacks to
 * GTServiceManager. onCreate, onStartCommand and onDestroy call the superclass first and then the
 * manager, and onBind returns the manager's binder.
 */
package hik.pm.service.ezviz.push.getui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.GTServiceManager;

import hik.pm.tool.log.Log2;

/**
 * 个推服务的类
 */
public class GeTuiPushService extends Service {

    private final static String TAG = "GeTuiPushService";

    @Override
    //此方法是在类extend的Context类中的一种的，绑定Service到它
    public IBinder onBind(Intent intent) {
        Log2.log(TAG, "onBind");
//        GTServiceManager服务管理
        return GTServiceManager.getInstance().onBind(intent);
    }

    @Override
    //此方法是在类extend的Context类中的一种的，调用onCreate()
    public void onCreate() {
        // super.onCreate runs before the manager's onCreate, which receives this service as its
        // context.
        super.onCreate();
        Log2.log(TAG, "onCreate()");
//        这个方法应该总是从’onCreate()‘方法所调用
        GTServiceManager.getInstance().onCreate(this);
    }

    @Override
    //此方法是在类extend的Context类中的一种的，调用onDestroy()
    public void onDestroy() {
        super.onDestroy();
        Log2.log(TAG, "onDestroy");
//       此方法应该总是从’onDestroy()’方法所调用
        GTServiceManager.getInstance().onDestroy();
    }

    @Override
    //此方法是在类extend的Context类中的一种的，调用onLowMemory()
    public void onLowMemory() {
        super.onLowMemory();
        // Low-memory notices are passed on without logging.
        GTServiceManager.getInstance().onLowMemory();
    }

    @Override
    //此方法是在类extend的Context类中的一种的，调用onStartCommand(Intent intent, int flags, int startId)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass result is discarded, so the restart mode Android applies is whatever the
        // manager's onStartCommand returns.
        super.onStartCommand(intent, flags, startId);
        Log2.log(TAG, "onStartCommand");
//        此方法应该总是从“onStartCommand(Intent intent, int flags, int startId)方法所调用
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId);
    }
}
