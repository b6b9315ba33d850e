package com.altelor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {

    /**
     * 上传表单参数: app/device info and the secret key sent with each zip. "type" is 1 for an app
     * log and 2 for a crash; "client_type" 1 is Android.
     */
    public static Map<String, String> collectInfo2Server(Context context, String uploadKey, boolean isLog) {
        Map<String, String> info = new HashMap<>();
        info.put("appID", context.getPackageName());
        info.put("type", isLog ? "1" : "2");
        info.put("client_type", "1");
        info.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.put("device_type", Build.MANUFACTURER + " " + Build.MODEL);
        info.put("system_version", Build.VERSION.RELEASE);
        info.put("name", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("version_name", pi.versionName);
            info.put("version_code", String.valueOf(pi.versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.put("ip", getIpAddress());
        info.put("secretkey", uploadKey);
        info.put("network_type", getNetworkType(context));
        info.put("root", new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? "1" : "0");
        info.put("encrypt", "0");
        return info;
    }

    private static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return "none";
        }
        return ni.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
