/*
 * Switchable service contract: an enabled flag whose listeners receive onSwitched, binding to an
 * SdkType, connect and disconnect with a connected query, refresh, reset and save, and access to a
 * name and an EzvizUserInfo.
 */
package com.talbemex.hyuvms.business.service;

import com.talbemex.hyuvms.business.ddns.EzvizUserInfo;
import hik.pm.service.ezviz.sdk.SdkTypes.SdkType;

public interface SettingsController {
    interface SwitchListener {
        void onSwitched(boolean enabled);
    }

    void bindDevice(SdkType bindedDevice);

    void addListener(SwitchListener lis);

    void setEnabled(boolean enable);

    boolean isEnabled();

    String getName();

    EzvizUserInfo getDeviceState();

    void refresh();

    void connect();

    void disconnect();

    boolean isConnected();

    void reset();

    void save();
}
