/*
 * Declares Wi-Fi security kinds and setting actions as enums, with names in SECURITY_NAMES listed
 * in the same order as WifiSecurity's constants; enableFlag is a mutable static that starts false.
 */
package com.talbemex.hyuvms.common.constant;

public class WifiSecurityConfig {

    public static final String[] SECURITY_NAMES = {
            "WEP",
            "WPA/WPA2",
            "NONE",
    };

    public static boolean enableFlag = false;
    //WIFI加密算法
    public enum WifiSecurity{
        WEP,
        WPA,
        NONE,
    }
    //WIFI设置动作
    public enum WifiAction{
        CREATE,
        MODIFY,
        CLEAR,
    }
}
