/*
 * Builds app-wide runtime state once, from the constructor. init compares the version code stored
 * in SystemConfig with the installed package's code, loads the country list, takes a snapshot of
 * network state into the licensed flag and sets logging levels. Callers then read the resulting
 * flags (first launch, version changed, licensed) and ask for package, locale and activity
 * information through the held Context. Only the foreground flag is guarded by lock; the other
 * flags are plain fields. Because init runs inside the constructor, SystemConfig, CountryRegistry
 * and the player library must already be usable before an instance is created.
 */
package com.talbemex.hyuvms.app.init;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.common.constant.DebugFlags;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryRegistry;

import hik.pm.logging.LogConfig;
import hik.pm.logging.LogHelper;
import hik.pm.tool.log.Log2;

import java.util.List;
import java.util.Locale;

import org.MediaPlayer.PlayM4.Player;

public class AppEnvironment {

    /**
     * Held for the object's lifetime and used for every package, resource and system-service
     * lookup below.
     */
    private Context context = null;

    private boolean versionChanged = false;
    private boolean firstLaunch = false;
    private int savedVersion = 0;
    /**
     * Written by updateLicenseState from network state; because it is public it can also be
     * assigned directly.
     */
    public boolean licensed = false;

    private boolean logEnabled = false;

    private boolean foreground = false;

    private boolean initialized = false;

    private boolean pendingLogin = false;

    /**
     * Monitor for foreground only; the other setters take no lock.
     */
    private Object lock = new Object();

    public boolean isPendingLogin() {
        return pendingLogin;
    }

    public void setPendingLogin(boolean pendingLogin) {
        this.pendingLogin = pendingLogin;
    }

    public boolean isLicensed() {
        return this.licensed;
    }

    public AppEnvironment(Context c) {
        this.context = c;
        this.init();
    }

    private void init() {
        // A stored code of 0 means no version was ever saved, so the launch counts as the first
        // one.
        this.savedVersion = SystemConfig.getInstance().getCurrentVersionCode();
        if (this.savedVersion == 0) {
            this.firstLaunch = true;
        }

        int newVersion = this.getVersionCode();
        // Any difference, upgrade or downgrade, stores the new code, so the next start finds them
        // equal and leaves versionChanged false. Example: saved 29, installed 31 sets
        // versionChanged true; saved 0, installed 31 sets both firstLaunch and versionChanged
        // true.
        if (this.savedVersion != newVersion) {
            SystemConfig.getInstance().setCurrentVersionCode(newVersion);
            // An upgrade from 28 or 30 to 31 is not treated as a version change
            if (newVersion == 31 && (this.savedVersion == 28 || this.savedVersion == 30)) {
                this.versionChanged = false;
            } else {
                this.versionChanged = true;
            }
        }

        CountryRegistry.getInstance().loadCountries();

        // The licensed flag is a snapshot taken here and changes only when updateLicenseState is
        // called again.
        this.updateLicenseState();

        // Both LogConfig flags are forced on in every build; only the LogHelper switch and the
        // Log2 level depend on debug flags.
        LogConfig.verboseLog = true;
        LogConfig.debugLog = true;

        if (!DebugFlags.DebugFlag.PC_CUSTOM_LOG.isEnabled()) {
            LogHelper.setEnabled(false);
        }

        Logger.info("TAG", "PlaySdkVersion: " + Player.getInstance().getSdkVersion());

        if (!DebugFlags.DebugFlag.CUSTOM_LOG.isEnabled()) {
            Log2.setLogLevel(6);
        } else {
            Log2.setLogLevel(1);
        }
    }

    /**
     * A failed package lookup yields an empty string rather than an exception.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public boolean isVersionChanged() {
        return this.versionChanged;
    }

    public void setVersionChanged(boolean changed) {
        this.versionChanged = changed;
    }

    /**
     * Returns 0 when the package lookup fails; init compares that value with the stored code and
     * stores it when the two differ.
     */
    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public boolean isFirstLaunch() {
        return this.firstLaunch;
    }

    public void setFirstLaunch(boolean value) {
        this.firstLaunch = value;
    }

    public int getSavedVersion() {
        return this.savedVersion;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public String getAppLabel() {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = this.context.getPackageManager();
            ai = pm.getApplicationInfo(this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) pm.getApplicationLabel(ai);
    }

    /**
     * Checks the top activity of the most recent task only, comparing its package with this
     * package after trimming and ignoring case; an empty task list gives false.
     */
    public boolean isTopActivity() {
        boolean isTopActivity = false;
        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        if (list.size() > 0) {
            String packageName = list.get(0).topActivity.getPackageName().trim();
            isTopActivity = this.context.getPackageName().trim().equalsIgnoreCase(packageName);
        }
        return isTopActivity;
    }

    public void setForeground(boolean foreground) {
        synchronized (this.lock) {
            this.foreground = foreground;
        }
    }

    public boolean isForeground() {
        synchronized (this.lock) {
            return this.foreground;
        }
    }

    /**
     * 启动流程（InitTask）是否已开始；从启动流程按返回键退出时清除，下次启动重新初始化
     */
    public boolean isInitialized() {
        return this.initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Licensed only when a network is connected and that connection is Wi-Fi; no connection or a
     * mobile-only connection both give false.
     */
    public void updateLicenseState() {
        if (!NetworkUtils.isNetworkConnected()) {
            this.licensed = false;
        } else {
            this.licensed = NetworkUtils.isWifiConnected();
        }
    }

    /**
     * Only a locale whose language ends with zh and whose country is CN keeps its language; every
     * other locale maps to en. Example: zh_CN gives zh, zh_TW gives en, fr_FR gives en.
     */
    public String getLanguage() {
        String language = "";
        String country = "";
        Configuration conf = this.context.getResources().getConfiguration();
        Locale locale = conf.locale;
        language = locale.getLanguage();

        if (language.endsWith("zh")) {
            country = locale.getCountry();
            if (country.equals("CN")) {
                return language;
            }
        }
        language = "en";
        return language;
    }

    /**
     * Decided by TextUtils.isEmpty on SystemConfig's password value, so null and empty both count
     * as absent.
     */
    public boolean hasSavedVersion() {
        return !TextUtils.isEmpty(SystemConfig.getInstance().getPassword());
    }

    /**
     * Returns the same stored password string that hasSavedVersion tests.
     */
    public String getSavedVersionString() {
        return SystemConfig.getInstance().getPassword();
    }


    /**
     * Masking with 0x00ffffff drops the alpha byte, and toHexString omits leading zeros. Example:
     * 0xFF0A1B2C gives a1b2c, five digits.
     */
    public String getTitleColorHex() {
        return Integer.toHexString(this.context.getResources().getColor(R.color.bg_title_color) & 0x00ffffff);
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }


    /**
     * Reads the target SDK declared by the app, not the API level of the running device.
     */
    public int getTargetSdkVersion() {
        return this.context.getApplicationInfo().targetSdkVersion;
    }
}
