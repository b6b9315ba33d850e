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

import server.StandInServer;
import sim.SimDevices;

/** The remote configuration page opens after the device's login, gets the device from the app's bridge and reads and writes a channel's motion detection on the device. */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceConfigActivityTest {
    @Test
    public void thePageGetsTheDeviceItConfiguresAndItsMotionDetection() throws Exception {
        StandInServer server = StandInServer.forTest();
        SimDevices.Device simulated = SimDevices.find("127.0.0.1", 8000);
        int httpPort = simulated.httpPort;
        SimDevices.Channel yard = simulated.channels.get(1);
        String motion = yard.motionDetection;
        try {
            // the device's web service is the stand-in's
            simulated.httpPort = server.port();
            DeviceTests.reset();
            LocalDeviceInfoActivity.setCurrentDevice(DeviceTests.store("Shop", 8000, "admin", "Admin12345"));
            LocalDeviceConfigActivity activity = Robolectric.buildActivity(LocalDeviceConfigActivity.class).setup().get();
            ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.local_device_config_webview));
            DeviceTests.waitFor(() -> "file:///android_asset/webs/index.html".equals(web.getLastLoadedUrl()));

            ((JavaScriptinterface) web.getJavascriptInterface("App")).getInfo();
            JSONObject info = call(web, "webSetInfo");
            assertEquals("127.0.0.1", info.getString("hostName"));
            assertEquals(server.port(), info.getIntValue("devicePort"));
            assertEquals("admin", info.getString("userName"));
            assertEquals(simulated.alarmIn, info.getIntValue("analogAlarmInputNum"));
            // analog channels by their number, the IP ones after them, the zero channel left out
            JSONArray channels = info.getJSONArray("channelList");
            assertEquals(4, channels.size());
            for (int i = 0; i < 4; i++) {
                assertEquals(i + 1, channels.getJSONObject(i).getIntValue("channelNo"));
            }

            // the page reads channel 2's motion detection at the URL it builds, switches it on, saves and reads it back
            String url = "http://" + info.getString("hostName") + ":" + info.getIntValue("devicePort")
                    + "/ISAPI/System/Video/inputs/channels/2/motionDetection";
            JSONObject read = request(web, url, "GET", info.getString("password"), "");
            assertEquals(200, read.getIntValue("statusCode"));
            assertTrue(read.getString("data").contains("<enabled>false</enabled>"));
            String on = read.getString("data").replace("<enabled>false", "<enabled>true");
            assertEquals(200, request(web, url, "PUT", info.getString("password"), on).getIntValue("statusCode"));
            assertEquals(on, request(web, url, "GET", info.getString("password"), "").getString("data"));
            assertEquals(401, request(web, url, "GET", "wrong", "").getIntValue("statusCode"));
        } finally {
            simulated.httpPort = httpPort;
            yard.motionDetection = motion;
        }
    }

    /** the page's App.sendRequest, as the page sends it; the answer is what the app hands the page's webRequest */
    private static JSONObject request(ShadowWebView web, String url, String method, String password, String data) {
        JSONObject r = new JSONObject();
        r.put("url", url);
        r.put("method", method);
        r.put("requestId", "1");
        r.put("username", "admin");
        r.put("password", password);
        r.put("data", data);
        ((JavaScriptinterface) web.getJavascriptInterface("App")).sendRequest(r.toJSONString());
        return call(web, "webRequest");
    }

    /** the argument of the page's function that the app called last */
    private static JSONObject call(ShadowWebView web, String function) {
        ShadowLooper.idleMainLooper();
        String call = web.getLastLoadedUrl();
        assertTrue(call.startsWith("javascript:" + function + "("));
        return JSON.parseObject(call.substring(("javascript:" + function + "(").length(), call.length() - 1));
    }
}
