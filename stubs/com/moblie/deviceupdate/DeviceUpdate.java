// Stand-in for the firmware update SDK (DeviceUpdate): compares a simulated device's firmware with the newer one named in the device file; the package lies on a server named by the setting hyuvms.updateServer (default the stand-in server on this machine, hyuvms.server).
package com.moblie.deviceupdate;

import com.moblie.deviceupdate.entity.DeviceInfoForUpdate;
import com.moblie.deviceupdate.entity.UpdateInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sim.SimDevices;
import sim.SimDevices.Device;

public class DeviceUpdate {
    private static DeviceUpdate instance;
    /** device type -> firmware code, from the reflect table */
    private final Map<String, String> reflect = new HashMap<>();

    public static synchronized DeviceUpdate getInstance() {
        if (instance == null) instance = new DeviceUpdate();
        return instance;
    }

    /** entries like <Device type="NVR04C" code="NVR_G1"/>; 1 = loaded (an empty table too), 0 = unreadable */
    public synchronized int loadReflectTable(String xml) {
        reflect.clear();
        if (xml == null) return 0;
        Matcher m = Pattern.compile("<Device\\s+type=\"([^\"]*)\"\\s+code=\"([^\"]*)\"").matcher(xml);
        while (m.find()) reflect.put(m.group(1), m.group(2));
        return xml.trim().isEmpty() || !reflect.isEmpty() ? 1 : 0;
    }

    public synchronized void unInit() {
        reflect.clear();
    }

    /** the content of the firmware package the update server holds for a version */
    public static byte[] packageOf(String type, String version) {
        return ("firmware " + type + " " + version).getBytes(StandardCharsets.UTF_8);
    }

    /** 2 = checked (u says whether an update is there), -1 = device unknown */
    public synchronized int checkDeviceUpdateState(DeviceInfoForUpdate d, UpdateInfo u) {
        Device dev = SimDevices.lookup(d.getSerial());
        if (dev == null) {
            for (Device x : SimDevices.all()) if (x.address.equals(d.getIp()) && x.httpPort == d.getHttpPort()) dev = x;
        }
        if (dev == null) {
            u.setNeedUpdate(0);
            return -1;
        }
        Matcher b = Pattern.compile("build (\\d{6})").matcher(dev.firmware);
        String version = dev.firmware.split(" ")[0];
        d.set(dev.type, reflect.getOrDefault(dev.type, dev.type), version, b.find() ? b.group(1) : "", dev.shortSerial());
        boolean newer = !dev.newFirmware.isEmpty() && !dev.newFirmware.equals(dev.firmware);
        u.setNeedUpdate(newer ? 1 : 0);
        if (newer) {
            byte[] pkg = packageOf(dev.type, dev.newFirmware);
            String server = System.getProperty("hyuvms.updateServer", "http://" + System.getProperty("hyuvms.server", "127.0.0.1:8088") + "/firmware");
            String newVersion = dev.newFirmware.split(" ")[0];
            u.set(newVersion, server + "/" + dev.type + "/" + newVersion + ".dav", String.valueOf(pkg.length), md5(pkg),
                    "Firmware " + dev.newFirmware + " for " + dev.type);
        }
        return 2;
    }

    static String md5(byte[] b) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
        } catch (Exception e) {
            return "";
        }
    }
}
