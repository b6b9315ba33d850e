/*
 * Exposes two SystemConfig settings through a lazily created singleton: isActive and setEnabled
 * read and write the hard-decode flag, and getStoredValue and setStoredValue read and write the
 * tablet-mode status.
 */
package com.talbemex.hyuvms.business.settings;

import com.talbemex.hyuvms.app.config.SystemConfig;

public class SettingsManager {
    private static SettingsManager instance;

    public static synchronized SettingsManager getInstance(){
        if (instance == null){
            instance = new SettingsManager();
        }
        return instance;
    }

    public boolean isActive(){
        return SystemConfig.getInstance().isHardDecode();
    }

    public void setEnabled(boolean value){
        SystemConfig.getInstance().setHardDecode(value);
    }

    public int getStoredValue(){
        return SystemConfig.getInstance().getTabletModeStatus();
    }

    public void setStoredValue(int status){
        SystemConfig.getInstance().setTabletModeStatus(status);
    }
}
