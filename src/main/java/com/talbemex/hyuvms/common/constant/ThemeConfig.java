/*
 * Lists theme colors and fixes the default DDNS server and the default theme (GREEN) as final
 * constants; enabled is a mutable static flag that starts at true.
 */
package com.talbemex.hyuvms.common.constant;

public class ThemeConfig {
    public enum ThemeColor {
        DEFAULT,
        NORMAL,
        BULE,
        GREEN,
        OEM3,
        BULE_AND_NORMAL,
        GREEN_AND_NORMAL,
        BLUE_BLACK_AND_NORMAL,
        OEM3_AND_NORMAL,
    }

    public static final DdnsConfig.DdnsServer defaultDdns = DdnsConfig.DdnsServer.HIK_ONLINE_DDNS;
    public static final ThemeConfig.ThemeColor defaultTheme = ThemeConfig.ThemeColor.GREEN;
    public static boolean enabled = true;
}
