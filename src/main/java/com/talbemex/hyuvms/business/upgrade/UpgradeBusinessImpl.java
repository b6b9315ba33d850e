/*
 * Drives a device firmware upgrade through HCNetSDK and reports its outcome to a statistics server
 * over HTTP. insert starts the upgrade and returns its handle, which getStatus and getProgress
 * poll and isRunning closes; start reboots the device. The server base URL defaults from the
 * hyuvms.server system property, can be replaced through deleteFile, and is read by addDownload.
 */
package com.talbemex.hyuvms.business.upgrade;

import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.upgrade.api.DownloadController;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.hikvision.netsdk.HCNetSDK;

import java.io.IOException;
import java.util.Locale;

import hik.pm.service.hcnet.HcNetErrorMessages;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpgradeBusinessImpl implements DownloadController {
    private static UpgradeBusinessImpl instance;
    private String serverUrl = "http://" + System.getProperty("hyuvms.server", "127.0.0.1:8088");

    public synchronized static DownloadController getInstance() {
        if (instance == null) {
            instance = new UpgradeBusinessImpl();
        }
        return instance;
    }

    @Override
    public int insert(DeviceSession deviceSession, String source) {
        int val = -1;
        // An unmonitored session returns -1 without calling the SDK.
        if (LocalDeviceBusiness.getInstance().isMonitored(deviceSession)) {
            HCNetSDK hCNetSDK = HCNetSDK.getInstance();
            hCNetSDK.NET_DVR_SetNetworkEnvironment(0);
            // On success the SDK handle is returned and also stored in the session through
            // setTimeoutSeconds. A negative handle dispatches the SDK's last error and leaves -1.
            int handle = hCNetSDK.NET_DVR_Upgrade(deviceSession.getChannelLimit(), source);
            if (handle < 0) {
                int err = hCNetSDK.NET_DVR_GetLastError();
                HcNetErrorMessages.getInstance().dispatch(err);
            } else {
                deviceSession.setTimeoutSeconds(handle);
                val = handle;
            }
        }
        return val;
    }

    @Override
    public void deleteFile(String url) {
        this.serverUrl = url;
    }

    @Override
    public void addDownload(final String sid, final int period, String fileURL, String fcnm, String success,
                            final int resultCode, long time) {
        // Locale.US keeps the %d values in ASCII digits; the string arguments go into the query as
        // given, without encoding.
        final String url = String.format(Locale.US,
                "%s/statistics.do?systemName=4500_devupgrade_report&sid=%s&p=%d&dt=%s&fc=%s&s=%s&r=%d&t=%d",
                serverUrl, sid, period, fileURL, fcnm, success, resultCode, time);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        // enqueue sends the request on OkHttp's background threads, so this method returns before
        // the report completes, and outcomes are only logged.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Logger.error("DeviceUpdateBusiness", "上报升级结果失败，结果：" + exception.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.debug("DeviceUpdateBusiness", "上报升级结果：" + response.message() + "\nperiod:" + period + "  resultCode:" + resultCode + "\n" + "url" + url);
                // Closing the response releases its connection.
                response.close();
            }
        });
    }

    @Override
    public boolean isRunning(int id) {
        boolean val;
        // A negative id dispatches code 5606 and returns false without calling the SDK.
        if (id < 0) {
            val = false;
            ErrorTranslator.getInstance().dispatch(5606);
        } else {
            val = HCNetSDK.getInstance().NET_DVR_CloseUpgradeHandle(id);
        }
        return val;
    }

    @Override
    public boolean start(DeviceSession deviceSession) {
        if (!LocalDeviceBusiness.getInstance().isMonitored(deviceSession)) {
            return false;
        }
        return HCNetSDK.getInstance().NET_DVR_RebootDVR(deviceSession.getChannelLimit());
    }

    @Override
    public int getStatus(int id) {
        // getStatus and getProgress return -1 for a negative id, otherwise the SDK's value for
        // that upgrade handle.
        if (id < 0) {
            return -1;
        }
        return HCNetSDK.getInstance().NET_DVR_GetUpgradeState(id);
    }

    @Override
    public int getProgress(int id) {
        if (id < 0) {
            return -1;
        }
        return HCNetSDK.getInstance().NET_DVR_GetUpgradeProgress(id);
    }
}
