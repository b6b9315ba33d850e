// Stand-in for the cloud account SDK's switches (com.videogo): custom logo and a back button on its login page.
package com.videogo.constant;

public class Config {
    public static boolean SHOW_CUSTOM_LOGO = false;
    public static boolean SHOW_WEBVIEW_BACK_BUTTON = false;
}
