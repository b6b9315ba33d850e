package com.talbemex.hyuvms.ui.control.devices.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.device.DeviceTests;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The remote configuration page opens after the device's login and gets the device from the app's bridge. */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceConfigActivityTest {
    @Test
    public void thePageGetsTheDeviceItConfigures() throws Exception {
        DeviceTests.reset();
        LocalDeviceInfoActivity.setCurrentDevice(DeviceTests.store("Shop", 8000, "admin", "Admin12345"));
        LocalDeviceConfigActivity activity = Robolectric.buildActivity(LocalDeviceConfigActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.local_device_config_webview));
        DeviceTests.waitFor(() -> "file:///android_asset/webs/index.html".equals(web.getLastLoadedUrl()));

        ((JavaScriptinterface) web.getJavascriptInterface("App")).getInfo();
        ShadowLooper.idleMainLooper();
        String call = web.getLastLoadedUrl();
        assertTrue(call.startsWith("javascript:webSetInfo("));
        JSONObject info = JSON.parseObject(call.substring("javascript:webSetInfo(".length(), call.length() - 1));
        assertEquals("127.0.0.1", info.getString("hostName"));
        assertEquals(8000, info.getIntValue("devicePort"));
        assertEquals("admin", info.getString("userName"));
        // analog channels by their number, the IP ones after them, the zero channel left out
        JSONArray channels = info.getJSONArray("channelList");
        assertEquals(4, channels.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, channels.getJSONObject(i).getIntValue("channelNo"));
        }
    }
}
