// Stand-in for the Wi-Fi configuration SDK's helper BaseUtil: reads the phone's Wi-Fi state through WifiManager.
package com.hikvision.wifi.configuration;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class BaseUtil {
    private static WifiManager wifi(Context c) {
        return (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** dotted subnet mask of the Wi-Fi network, 255.255.255.0 when it reports none */
    public static String getMaskIpAddress(Context c) {
        WifiManager w = wifi(c);
        DhcpInfo d = w == null ? null : w.getDhcpInfo();
        int m = d == null || d.netmask == 0 ? 0x00ffffff : d.netmask; // little endian, as Android keeps it
        return (m & 0xff) + "." + (m >> 8 & 0xff) + "." + (m >> 16 & 0xff) + "." + (m >>> 24);
    }

    /** SSID without the quotes Android puts around it, "" when not on Wi-Fi */
    public static String getWifiSSID(Context c) {
        WifiManager w = wifi(c);
        WifiInfo i = w == null ? null : w.getConnectionInfo();
        String s = i == null || i.getSSID() == null ? "" : i.getSSID();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
        return "<unknown ssid>".equals(s) ? "" : s;
    }
}
