/*
 * Keeps one lazily created instance that stores device-registration settings in the
 * "devicemanager" SharedPreferences file. init must supply the Context before either preference
 * method runs, because both call context.getSharedPreferences and would throw a
 * NullPointerException on a null context. The public static strings are the preference key names.
 * setLastRegMode writes the remembered registration mode. getLastRegMode returns that value, or a
 * default chosen from the cloud-address and theme settings when nothing has been stored.
 */
package com.talbemex.hyuvms.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.common.constant.DdnsConfig;
import com.talbemex.hyuvms.common.constant.ThemeConfig;

/**
 * 设备配置类
 */
public class DeviceConfig {
    private static DeviceConfig config = null;
    private Context context = null;

    private DeviceConfig() {
    }

    /**
     * Synchronized, so two threads making the first call at once still end up sharing a single
     * instance.
     */
    public static synchronized DeviceConfig getInstance() {
        if (config == null) {
            config = new DeviceConfig();
        }

        return config;
    }

    /**
     * The Context is kept for the life of the singleton. Calling init again replaces it.
     */
    public void init(Context context) {
        this.context = context;
    }

    public static String prefsName = "devicemanager";
    public static String lastRegModeKey = "device_lastregmode";
    public static String addDeviceKey = "adddevice";
    /**
     * 保存到SharedPreferences中的key值
     */
    public static String serialNoKey = "device_serialno";
    public static String deviceIdKey = "device_id";
    public static String nameKey = "device_name";
    /**
     * 保存到SharedPreferences中的key值(注册方式)
     */
    public static String regModeKey = "device_regmode";
    public static String ipKey = "device_ip";
    /**
     * 保存到SharedPreferences中的key值(域名和标签)
     */
    public static String ddnsAddressKey = "device_ddnsaddress";
    public static String ddnsMarkerKey = "device_ddnsmarker";
    public static String portKey = "device_port";
    public static String ddnsPortKey = "device_ddnsport";
    public static String usernameKey = "device_username";
    public static String passwordKey = "device_password";
    public static String channelCountKey = "device_channelcount";
    public static String ipChannelCountKey = "device_ipchannelcount";
    public static String zeroChannelCountKey = "device_zerochannelcount";

    public void setLastRegMode(final int lastRegMode) {
        final SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(lastRegModeKey, lastRegMode);
        editor.apply();
    }

    /**
     * 获得上次注册方式
     */
    public int getLastRegMode() {
        final SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // default
        DateFormats.DdnsType defaultType = DateFormats.DdnsType.HIK_CONNECT;

        // A getBitrate value of 248 moves the default from HIK_CONNECT to DDNS.
        if (248 == CloudAddressManager.getInstance().getBitrate()) {
            defaultType = DateFormats.DdnsType.DDNS;
        }

        // 如果没有DDNS，就使用域名
        if (DdnsConfig.DdnsServer.NO_DDNS == ThemeConfig.defaultDdns) {
            defaultType = DateFormats.DdnsType.IP_DOMAIN;
        }

        // A stored value always wins over the computed default; the default's code is returned
        // only when the key is absent.
        return settings.contains(lastRegModeKey) ? settings.getInt(
                lastRegModeKey, defaultType.getCode())
                : defaultType.getCode();
    }
}
