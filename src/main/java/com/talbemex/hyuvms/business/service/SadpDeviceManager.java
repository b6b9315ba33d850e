/*
 * SADP device contract: listeners added or removed here receive onSearchFinished, a search can be
 * stopped or given a timeout, and devices can be activated, have network settings changed, or be
 * compared and verified against a serial string.
 */
package com.talbemex.hyuvms.business.service;

import com.talbemex.hyuvms.entity.SADPDevice;

public interface SadpDeviceManager {
    interface SadpSearchListener {
        void onSearchFinished();
    }

    void addListener(SadpSearchListener lis);

    boolean stopSearch();

    void removeListener(SadpSearchListener lis);

    boolean activateDevice(SADPDevice serial, String message, String pwd);

    boolean setSearchTimeout(int timeout);

    boolean modifyNetwork(SADPDevice serial, boolean enable, String pwd);

    boolean isSameDevice(String serial, SADPDevice verifyCode);

    boolean verifyDevice(String serial, SADPDevice verifyCode);
}
