package com.talbemex.hyuvms.device;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.sadp.SadpDeviceFinder;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.data.sadp.SadpDeviceStore;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.entity.SADPDevice;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.devices.upgrade.CheckNewerVerisionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Test support: a device list read from this test's database, devices as the add form makes them, bounded waits. */
public final class DeviceTests {
    private DeviceTests() {
    }

    /** The device list is kept in a singleton; each test reads it again from its own database. */
    public static void reset() throws Exception {
        ConfigManager.getInstance().init(RuntimeEnvironment.getApplication());
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The phone is on Wi-Fi, as the app learns it from the network change. */
    public static void wifiOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        CustomApplication.getInstance().getSessionInfo().updateLicenseState();
    }

    /** The app's firmware-check service, bound as the host binds a local service. */
    public static void bindUpgradeService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckNewerVerisionService.class),
                Robolectric.buildService(CheckNewerVerisionService.class).create().get().onBind(null));
    }

    /** The device with this serial as the LAN search reports it. */
    public static SADPDevice foundOnLan(String serial) throws Exception {
        SadpDeviceFinder.getInstance().setSearchTimeout(30);
        SADPDevice[] found = new SADPDevice[1];
        waitFor(() -> {
            for (SADPDevice d : SadpDeviceStore.getInstance().getDevices()) {
                if (d.getSerialNo().equals(serial)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        SadpDeviceFinder.getInstance().stopSearch();
        return found[0];
    }

    /** The device list outlives one test's application: a test starts from none and leaves none behind. */
    public static void deleteDevices() {
        for (DeviceSession old : new java.util.ArrayList<>(DeviceManager.getInstance().getDevices())) {
            DeviceManager.getInstance().deleteDevice(old.getDeviceId());
        }
    }

    /** As the form fills it: the user name in address. */
    public static DeviceSession session(String name, int port, String user, String password) {
        DeviceSession device = new DeviceSession();
        device.setName(name);
        device.setConnectType(DateFormats.DdnsType.IP_DOMAIN);
        device.setIpAddress("127.0.0.1");
        device.setPort(port);
        device.setAddress(user);
        device.setPassword(password);
        return device;
    }

    public static DeviceSession store(String name, int port, String user, String password) {
        DeviceSession device = session(name, port, user, password);
        assertTrue(DeviceManager.getInstance().addDevice(device));
        return device;
    }

    public static String lastError() {
        return ErrorTranslator.getInstance().getErrorMessage(hik.pm.gaia.error.base.ErrorDispatcher.getLastError());
    }

    /** Runs the main looper until the condition holds (background work included), for at most 90 s (the LAN search reports again only every 10 to 30 s). */
    /** Waits up to 5 s for the condition, running the main looper meanwhile, then asserts it. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
