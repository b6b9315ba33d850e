// Stand-in for the cloud account SDK's entry point outside China (com.videogo): the same service as EZOpenSDK, its login page takes an area version.
package com.videogo.openapi;

import com.videogo.main.EzvizWebViewActivity;

public class EZGlobalSDK extends EZOpenSDK {
    private static final EZGlobalSDK INSTANCE = new EZGlobalSDK();

    public static EZGlobalSDK getInstance() {
        return INSTANCE;
    }

    public void openLoginPage(int version) {
        log("login page, version " + version);
        openPage(EzvizWebViewActivity.MODE_LOGIN);
    }
}
