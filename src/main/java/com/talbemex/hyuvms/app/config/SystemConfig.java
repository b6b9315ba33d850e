/*
 * Exposes a single shared object whose getters and setters read and write app-wide settings in the
 * "system_config" SharedPreferences file. Most setters use apply, so memory is updated at once and
 * disk is written asynchronously. init must run first, because nearly every method reads the file
 * through mContext. Passwords and the account name go through CryptoUtil on the way in and out.
 * Static helpers build a hardware code from MD5 hashes of the build serial, the telephony device
 * ID and the CPU serial, and getHardwareCode caches that code in the same file.
 */
package com.talbemex.hyuvms.app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.database.util.CryptoUtil;
import com.talbemex.hyuvms.entity.NotificationItem;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.StringUtils2;
import com.google.gson.Gson;
import com.videogo.util.MD5Util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 应用程序通用配置类
 */
public class SystemConfig {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SystemConfig config = null;
    private Context mContext;
    /**
     * Set by init to true when the "is_last_language_chinese" key has never been written.
     */
    private boolean isFirstLaunch = false;
    /**
     * Holds a newly generated value only long enough for saveRandomStr to write it. getRandomStr
     * reads the stored value, not this field.
     */
    private String randomStr;

    public static SystemConfig getInstance() {
        if (config == null) {
            config = new SystemConfig();
        }
        return config;
    }

    /**
     * Must be called before the instance methods that use mContext; until then they throw a
     * NullPointerException.
     */
    public void init(Context context) {
        mContext = context;

        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        isFirstLaunch = !settings.contains("is_last_language_chinese");


        // The random string is generated once per data set. Later init calls find the key and keep
        // the stored value.
        if (!settings.contains("random_str")) {
            randomStr = StringUtils2.generateRandomNumber();
            saveRandomStr();
        }
    }

    public String getRandomStr() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        // The "10000000" fallback is returned only if the key is missing, for example when init
        // has not yet saved a value.
        return settings.getString("random_str", "10000000");
    }

    private void saveRandomStr() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("random_str", randomStr);
        editor.apply();
    }


    public boolean isLastLanguageChinese() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        // Returns true when nothing has been stored.
        return settings.getBoolean("is_last_language_chinese", true);
    }

    public void setFingerPrint(boolean isSet) {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("finger_print", isSet);
        editor.apply();
    }

    public boolean isFingerPrint() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        return settings.getBoolean("finger_print", false);
    }
    /**
     * On logout the stored list becomes an empty string. Otherwise an empty list leaves the
     * previous value untouched, because apply commits no changes. A non-empty list replaces it
     * with Gson's JSON array, for example two items give "[{...},{...}]". notifications must be
     * non-null when isLogout is false, because size() is called on it.
     */
    public void saveNotificationIds(boolean isLogout, ArrayList<NotificationItem> notifications) {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (isLogout) {
            editor.putString("notification_id", "");
            editor.apply();
        } else {
            if (notifications.size() <= 0) {
                editor.apply();
                return;
            }
            Gson gson =new Gson();
            String notificationStr = gson.toJson(notifications);
            editor.putString("notification_id", notificationStr);
            editor.apply();
        }
    }

    /**
     * Returns the raw JSON written by saveNotificationIds, or "" after logout or when nothing was
     * saved.
     */
    public String getNotificationId() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        return settings.getString("notification_id", "");
    }

    /**
     * 修改密码
     */
    public void setPassword(String password) {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        // The value is encrypted before storage; getPassword reverses it with CryptoUtil.decrypt.
        password = CryptoUtil.getInstance().encrypt(password);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("password", password);
        editor.apply();
    }

    public String getPassword() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        String password = settings.getString("password", "");

        return CryptoUtil.getInstance().decrypt(password);
    }

    public String getAccountUsername() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        String username = settings.getString("sp7_account_username", "");

        return CryptoUtil.getInstance().decrypt(username);
    }

    /**
     * 记住密码
     */
    public void saveAccount(String account, String password) {
        // The account name and password are both encrypted before they are written, so
        // getAccountUsername must decrypt the name.
        password = CryptoUtil.getInstance().encrypt(password);
        account = CryptoUtil.getInstance().encrypt(account);

        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sp7_account_username", account);
        editor.putString("sp7_account_password", password);
        editor.apply();
    }

    /**
     * Unlike getPassword, this reads the account password with decryptLegacy.
     */
    private String getSavedAccountPassword() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        String password = settings.getString("sp7_account_password", "");

        return CryptoUtil.getInstance().decryptLegacy(password);
    }

    /**
     * Returns the stored "password" string exactly as written, without decrypting it.
     */
    private String getSavedPassword() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        String password = settings.getString("password", "");

        return password;
    }

    private String getSavedUsername() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);

        return settings.getString("sp7_account_username", "");
    }

    /**
     * Reports an account as saved when either of its two keys exists.
     */
    private boolean hasSavedAccount() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        return settings.contains("sp7_account_password") || settings.contains("sp7_account_username");
    }

    private boolean hasSavedPassword() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        return settings.contains("password");
    }

    public int getPackageCacheLimit() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        // Defaults to 200 when the limit has never been set.
        return settings.getInt("package_cache_limit", 200);
    }


    /**
     * 重新保存密码
     */
    public void restorePassword() {
        // Does nothing when no "password" entry exists.
        if (hasSavedPassword()) {
            setPassword(getSavedPassword());
        }
    }

    /**
     * 重新保存账号密码
     */
    public void restoreAccount() {
        // Runs only when hasSavedAccount finds at least one account key. It passes the stored name
        // and the decryptLegacy password to saveAccount, which encrypts both again.
        if (hasSavedAccount()) {
            saveAccount(getSavedUsername(), getSavedAccountPassword());
        }
    }

    /**
     * 清理账号密码
     */
    public void clearAccount() {
        final SharedPreferences settings = mContext.getSharedPreferences(
                "system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (settings.contains("sp7_account_username")) {
            editor.remove("sp7_account_username");
        }
        if (settings.contains("sp7_account_password")) {
            editor.remove("sp7_account_password");
        }
        // Uses commit instead of apply, so the removals reach disk before this method returns. The
        // boolean result is not checked.
        editor.commit();
    }

    public void setRegionDdnsAddr(String regionDdnsAddr) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("region_ddns_addr", regionDdnsAddr);
        editor.apply();
    }

    public String getRegionDdnsAddr() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getString("region_ddns_addr", "");
    }

    public void setRegionAlarmAddr(String regionAlarmAddr) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("region_alarm_addr", regionAlarmAddr);
        editor.apply();
    }

    public void setCorrectAlarmSetAboutHikOnline(boolean isCorrect) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The key is spelled "corrent..." both here and in the getter, and any rename must change
        // both or stored values are lost.
        editor.putBoolean("corrent_alarm_set_about_hik_online", isCorrect);
        editor.apply();
    }

    public boolean isCorrectAlarmSetAboutHikOnline() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getBoolean("corrent_alarm_set_about_hik_online", false);
    }


    public String getRegionAlarmAddr() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getString("region_alarm_addr", "");
    }

    public boolean isDownloadAutomated() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getBoolean("download_automated", true);
    }

    public boolean isAutoCheckUpdate() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);

        return settings.getBoolean("auto_check_update", false);
    }

    public void setDownloadAutomated(final boolean downloadAutomated) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("download_automated", downloadAutomated);
        editor.apply();
    }

    public void setAutoCheckUpdate(final boolean autoCheckUpdate) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("auto_check_update", autoCheckUpdate);
        editor.apply();
    }

    public void setPackageCacheLimit(final int packageCacheLimit) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("package_cache_limit", packageCacheLimit);
        editor.apply();
    }

    public void setCurrentVersionCode(final int versionCode) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("current_version_code", versionCode);
        editor.apply();
    }

    public int getCurrentVersionCode() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getInt("current_version_code", 0);
    }

    public String getCurrentTime() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getString("current_time", "");
    }

    /**
     * All six counters and the timestamp go through one editor, so a single apply writes them
     * together. getCurrentTime later reads the same "current_time" value.
     */
    public void saveTrafficStats(long mobileTodayRx, long mobileMonthRx,
                                 long mobileHistoryRx, long wifiTodayRx, long wifiMonthRx,
                                 long wifiHistoryRx, String currentTime) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("mobile_today_traffic", mobileTodayRx);
        editor.putLong("mobile_month_traffic", mobileMonthRx);
        editor.putLong("mobile_history_traffic", mobileHistoryRx);
        editor.putLong("wifi_today_traffic", wifiTodayRx);
        editor.putLong("wifi_month_traffic", wifiMonthRx);
        editor.putLong("wifi_history_traffic", wifiHistoryRx);
        editor.putString("current_time", currentTime);
        editor.apply();
    }

    /**
     * 获取窗口大小模式
     */
    public int getWindowMode() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        // Defaults to 2 when no window mode has been saved.
        return settings.getInt("window_mode", 2);
    }

    public long getMobileTodayTraffic() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getLong("mobile_today_traffic", 0);
    }

    public long getMobileMonthTraffic() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getLong("mobile_month_traffic", 0);
    }

    public long getMobileHistoryTraffic() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getLong("mobile_history_traffic", 0);
    }

    public long getWifiTodayTraffic() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getLong("wifi_today_traffic", 0);
    }

    public long getWifiMonthTraffic() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getLong("wifi_month_traffic", 0);
    }

    public long getWifiHistoryTraffic() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getLong("wifi_history_traffic", 0);
    }

    /**
     * 保存窗口大小模式
     */
    public void setWindowMode(final int windowMode) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("window_mode", windowMode);
        editor.apply();
    }

    public boolean isHardDecode() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getBoolean("hard_decode", false);
    }

    public void setHardDecode(final boolean hardDecode) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("hard_decode", hardDecode);
        editor.apply();
    }

    public void setTabletModeStatus(int tabletModeStatus) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The "stutus" spelling is shared with getTabletModeStatus, which returns -1 when the key
        // is absent.
        editor.putInt("tablet_mode_stutus", tabletModeStatus);
        editor.apply();
    }

    /**
     * 判断是否已经登录
     */
    public boolean isLoggedIn() {
        // Reads through the application context from CustomApplication instead of mContext, so
        // this check does not depend on init.
        Context context = CustomApplication.getInstance().getApplicationContext();
        final SharedPreferences settings = context.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getBoolean("sp7_has_login", false);
    }

    /**
     * 设置登录状态
     */
    public void setLoggedIn(boolean login) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("sp7_has_login", login);
        editor.apply();
    }

    public void setGcmRegisterId(final String GCMRegisterID) {
        // Null or empty IDs are ignored, so the previously stored ID is kept.
        if (!TextUtils.isEmpty(GCMRegisterID)) {
            final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("gcmRegisterID", GCMRegisterID);
            editor.apply();
        }
    }

    public String getGcmRegisterId() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        String id = settings.getString("gcmRegisterID", "");
        // Logs each ID it reads under the "4500_CLOUD_MESSAGE" tag.
        Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE GCM registerID3 " + id);
        return id;
    }

    public void setFcmRegisterId(final String fcmRegisterId) {
        if (!TextUtils.isEmpty(fcmRegisterId)) {
            final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("fcmRegisterID", fcmRegisterId);
            editor.apply();
        }
    }

    public String getFcmRegisterId() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        String id = settings.getString("fcmRegisterID", "");
        Logger.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE FCM registerID " + id);
        return id;
    }

    public void setCountryValue(int countryValue) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("country_value", countryValue);
        editor.apply();
    }

    public int getCountryValue() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        // Returns -1 when no country has been saved.
        return settings.getInt("country_value", -1);
    }

    public void setCountryEzvizValue(int countryEzvizValue) {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("country_ezivz_value", countryEzvizValue);
        editor.apply();
    }

    public int getCountryEzvizValue() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        // Returns -1 when never set, and uses its own key, separate from country_value.
        return settings.getInt("country_ezivz_value", -1);
    }

    public int getTabletModeStatus() {
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return settings.getInt("tablet_mode_stutus", -1);
    }

    /**
     * Runs "cat /proc/cpuinfo" and returns the trimmed text after the first colon on the first
     * line that contains "Serial". For example, "Serial : 1234" gives "1234". If the line has no
     * colon, indexOf gives -1, so substring starts at 0 and the whole trimmed line is returned. If
     * no such line is found, or an IOException occurs, sixteen zeros are returned.
     */
    public static String getCpuSerial() {
        String serial = "0000000000000000";

        Process process = null;
        LineNumberReader input = null;
        InputStreamReader ir = null;

        try {
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);

            // Starting at 1 with i < 100, at most 99 lines are read, and the loop stops early at
            // end of output.
            for (int i = 1; i < 100; i++) {
                String str = input.readLine();
                if (str != null) {
                    int ind = str.indexOf("Serial");
                    if (ind > -1) {
                        serial = StringUtils.substring(str, str.indexOf(":") + 1, str.length()).trim();
                        break;
                    }
                } else {
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        return serial;
    }

    /**
     * Each source that is null, empty, "unknown" or "UNKNOWN" is replaced by sixteen zeros before
     * hashing. A device without a readable source therefore still yields a stable, deterministic
     * code.
     */
    public static String computeHardwareCode(Context context) {
        //机器码:Build.SERIAL、设备ID和CPU序列号各自取MD5后拼接,再取MD5.
        String androidSerial = Build.SERIAL;

        if (androidSerial == null || androidSerial.equals("") || androidSerial.equals("unknown") || androidSerial.equals("UNKNOWN")) {
            androidSerial = "0000000000000000";
        }
        androidSerial = MD5Util.md5Crypto(androidSerial);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String telephonyManagerSerial = "";
        // getDeviceId can throw SecurityException without phone-state permission. It is swallowed,
        // the value stays "", and the check below turns that into the zero placeholder.
        try {
            telephonyManagerSerial = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            ;
        }

        if (telephonyManagerSerial == null || telephonyManagerSerial.equals("") || telephonyManagerSerial.equals("unknown") || telephonyManagerSerial.equals("UNKNOWN")) {
            telephonyManagerSerial = "0000000000000000";
        }
        telephonyManagerSerial = MD5Util.md5Crypto(telephonyManagerSerial);
        String cpuSerial = getCpuSerial();

        // getCpuSerial can return "" when the Serial line has nothing after the colon, and that
        // case falls back to the placeholder here.
        if (cpuSerial == null || cpuSerial.equals("") || cpuSerial.equals("unknown") || cpuSerial.equals("UNKNOWN")) {
            cpuSerial = "0000000000000000";
        }
        cpuSerial = MD5Util.md5Crypto(cpuSerial);

        // The three 32-character MD5 strings are joined in a fixed order: build serial, device ID,
        // CPU serial. Changing the order changes the final hash.
        StringBuffer buf = new StringBuffer();
        buf.append(androidSerial);
        buf.append(telephonyManagerSerial);
        buf.append(cpuSerial);
        return MD5Util.md5Crypto(buf.toString());
    }

    /**
     * The code is computed once and stored under "hardware_code", and later calls return the
     * stored string. computeHardwareCode runs again only when the entry is missing or empty.
     */
    public String getHardwareCode() {
        String hardWareCode = "";
        final SharedPreferences settings = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
        hardWareCode = settings.getString("hardware_code", "");
        if (hardWareCode == null || ("").equals(hardWareCode)) {
            hardWareCode = SystemConfig.computeHardwareCode(CustomApplication.getInstance());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("hardware_code", hardWareCode);
            editor.apply();
        }
        return hardWareCode;
    }
}
