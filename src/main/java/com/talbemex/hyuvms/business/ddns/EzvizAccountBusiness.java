package com.talbemex.hyuvms.business.ddns;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.service.SettingsController;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZUserInfo;

import java.util.ArrayList;

import hik.pm.service.ezviz.error.EzvizSdkErrorTable;
import hik.pm.service.ezviz.sdk.SdkManager;
import hik.pm.service.ezviz.sdk.SdkTypes.SdkType;

/**
 * The cloud account: whether it is signed in (isEnabled, SystemConfig's login flag), its sign-in
 * and sign-out through the cloud SDK, and its user info.
 */
public class EzvizAccountBusiness implements SettingsController {
    private static EzvizAccountBusiness instance = null;
    private final ArrayList<SwitchListener> listeners = new ArrayList<>();
    private String name;
    private EzvizUserInfo userInfo = null;

    private EzvizAccountBusiness() {
        SharedPreferences prefs = prefs();
        name = prefs.getString("ezviz_name", "");
    }

    public static synchronized EzvizAccountBusiness getInstance() {
        if (instance == null) {
            instance = new EzvizAccountBusiness();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return CustomApplication.getInstance().getSharedPreferences("ezviz_account", Context.MODE_PRIVATE);
    }

    /**
     * Chooses the cloud SDK (open or global) that SdkManager serves; the SDK is started on this
     * application (no app key: the cloud service here needs none).
     */
    @Override
    public void bindDevice(SdkType sdkType) {
        SdkManager.setAppInfo(CustomApplication.getInstance(), null, null, null);
        SdkManager.setSdkType(sdkType);
    }

    @Override
    public synchronized void addListener(SwitchListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        ArrayList<SwitchListener> copy;
        synchronized (this) {
            SystemConfig.getInstance().setLoggedIn(enable);
            copy = new ArrayList<>(listeners);
        }
        for (SwitchListener listener : copy) {
            listener.onSwitched(enable);
        }
    }

    @Override
    public synchronized boolean isEnabled() {
        return SystemConfig.getInstance().isLoggedIn();
    }

    /** The account name kept from the last sign-in; empty when unknown. */
    @Override
    public synchronized String getName() {
        return name;
    }

    /** Reads the account's user info from the cloud; null when that fails. */
    @Override
    public EzvizUserInfo getDeviceState() {
        try {
            EZUserInfo info = SdkManager.getInstance().getUserInfo2();
            if (info == null) {
                return null;
            }
            EzvizUserInfo result = new EzvizUserInfo(info.getUsername(), info.getNickname(),
                    info.getAreaDomain(), info.getAvatarUrl());
            synchronized (this) {
                userInfo = result;
                if (result.getUsername() != null) {
                    name = result.getUsername();
                }
            }
            return result;
        } catch (BaseException e) {
            EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
            return null;
        }
    }

    /** Opens the cloud sign-in page. */
    @Override
    public void refresh() {
        SdkManager.getInstance().openLoginPage2(0);
    }

    /** Signs in with another account: signs out, then opens the sign-in page. */
    @Override
    public void connect() {
        disconnect();
        refresh();
    }

    @Override
    public void disconnect() {
        SdkManager.getInstance().logout2();
        synchronized (this) {
            userInfo = null;
            name = "";
        }
    }

    @Override
    public boolean isConnected() {
        return SdkManager.getInstance().getAccessToken() != null;
    }

    /** After a sign-in: reads the account's user info so that its name is known. */
    @Override
    public void reset() {
        getDeviceState();
        save();
    }

    @Override
    public synchronized void save() {
        prefs().edit().putString("ezviz_name", name).apply();
    }
}
