package com.talbemex.hyuvms.device;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import org.robolectric.RuntimeEnvironment;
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

    /** As the form fills it: the user name in address, the password in username. */
    public static DeviceSession session(String name, int port, String user, String password) {
        DeviceSession device = new DeviceSession();
        device.setName(name);
        device.setConnectType(DateFormats.DdnsType.IP_DOMAIN);
        device.setIpAddress("127.0.0.1");
        device.setPort(port);
        device.setAddress(user);
        device.setUsername(password);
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

    /** Runs the main looper until the condition holds (background work included), for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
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
