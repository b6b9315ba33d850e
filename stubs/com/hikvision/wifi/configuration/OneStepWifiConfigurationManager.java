// Stand-in for the one-step Wi-Fi configuration SDK: simulated devices waiting for Wi-Fi (wifiSetup in the device file) join the sent network and come online.
package com.hikvision.wifi.configuration;

import android.content.Context;

import sim.SimDevices;
import sim.SimDevices.Device;

public class OneStepWifiConfigurationManager {
    public static final int START_OK = 2, PARAM_ERROR = -1, BUSY = -2;

    private final Context context;
    private final String mask;
    private volatile Thread sender;

    public OneStepWifiConfigurationManager(Context c, String mask) {
        this.context = c;
        this.mask = mask;
    }

    /** sends the network name and password until stopped: 2 = started */
    public synchronized int startConfig(String ssid, String pwd) {
        if (ssid == null || ssid.isEmpty() || pwd == null || pwd.length() > 64 || mask == null) return PARAM_ERROR;
        if (sender != null) return BUSY;
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(500); // a device needs a moment to hear it and join
                for (Device d : SimDevices.all()) {
                    if (sender == Thread.currentThread() && d.wifiSetup && !d.online) {
                        d.ssid = ssid;
                        d.online = true;
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }, "wifi-config");
        t.setDaemon(true);
        sender = t;
        t.start();
        return START_OK;
    }

    public synchronized int stopConfig() {
        Thread t = sender;
        if (t == null) return BUSY;
        sender = null;
        t.interrupt();
        return 0;
    }
}
