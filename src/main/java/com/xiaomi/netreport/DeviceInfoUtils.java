/*
 * Collects the addresses and identifiers the network report uses. Each value is read fresh from
 * platform services on every call, except the installation id, which is generated once and stored
 * in the "netreport" preferences. The address and operator helpers return null rather than an
 * empty value when nothing is found.
 */
package com.xiaomi.netreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

class DeviceInfoUtils {

    /** The IPv4 address of the first interface that is up, or null. */
    static String getRealIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are passed over; the first IPv4 address in the platform's
                    // enumeration order wins.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The Wi-Fi address, or null without Wi-Fi. */
    static String getSelfIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi service or connection info is treated as 0, which means no address.
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        // getIpAddress packs the address lowest byte first, so 0x0101A8C0 prints as 192.168.1.1.
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
    }

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * kind 1: the city, as the mobile network's operator code (null without one);
     * kind 2: this installation's id, made once and kept.
     */
    static String getIdentifier(Context context, int kind) {
        // Any kind other than 1 returns the installation id.
        if (kind == 1) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getNetworkOperator();
            // An empty operator string is reported as null.
            return TextUtils.isEmpty(operator) ? null : operator;
        }
        SharedPreferences prefs = context.getSharedPreferences("netreport", Context.MODE_PRIVATE);
        String id = prefs.getString("hocker_id", null);
        // The first call stores a random UUID. apply updates the in-memory preferences at once, so
        // later calls in the same process read it back even before the disk write finishes.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("hocker_id", id).apply();
        }
        return id;
    }
}
