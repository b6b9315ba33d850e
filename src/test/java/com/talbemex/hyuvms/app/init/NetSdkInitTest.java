/*
 * Creating NetSdkInit writes the device SDK's local config, which the test reads back. The test
 * checks that ability parsing is switched on and that some byte of the 128-byte protect key was
 * written, without checking any particular key.
 */
package com.talbemex.hyuvms.app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** At start the device SDK gets ability parsing on and, for the default theme, its protect key. */
@RunWith(RobolectricTestRunner.class)
public class NetSdkInitTest {
    @Test
    public void startWritesAbilityParsingAndProtectKeyIntoTheSdkConfig() {
        // The constructor alone does the work; the object itself is not kept.
        new NetSdkInit(RuntimeEnvironment.getApplication());

        NET_DVR_SDKLOCAL_CFG cfg = new NET_DVR_SDKLOCAL_CFG();
        HCNetSDK.getInstance().NET_DVR_GetSDKLocalConfig(cfg);
        assertEquals(1, cfg.byEnableAbilityParse);
        assertFalse("protect key set", Arrays.equals(new byte[128], cfg.byProtectKey));
    }
}
