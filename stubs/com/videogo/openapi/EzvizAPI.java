// Stand-in for the cloud account SDK's lower API (com.videogo): stream address info of a device, stream tokens, the server setting.
package com.videogo.openapi;

import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

public class EzvizAPI {
    private static final EzvizAPI INSTANCE = new EzvizAPI();
    /** how many stream tokens one call hands out */
    private static final int TOKENS = 2;

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    /** The stand-in answers itself; the servers the app reaches are those of the data file's [server] block. */
    public void setServerUrl(String apiUrl, String authUrl) {
        EZOpenSDK.log("server " + apiUrl + " " + authUrl + " not used");
    }

    public DeviceInfoEx getDeviceInfoEx(String deviceSerial, int cameraNo) throws BaseException {
        CloudData data = CloudData.get();
        CloudData.Device d = data.online(deviceSerial, cameraNo);
        DeviceInfoEx belong = d.belong == null ? null : info(data, data.find(d.belong), null, 0);
        return info(data, d, belong, d.belongNo);
    }

    private static DeviceInfoEx info(CloudData data, CloudData.Device d, DeviceInfoEx belong, int belongNo) {
        return new DeviceInfoEx(d.serial, d.ip, d.cmdPort, d.streamPort, d.encrypt,
                MD5Util.getMD5String(MD5Util.getMD5String(d.verifyCode)), data.server("serverIp", "127.0.0.1"),
                Integer.parseInt(data.server("ttsPort", "8554")), Integer.parseInt(data.server("casPort", "6500")),
                Integer.parseInt(data.server("vtmPort", "8554")), belong, belongNo);
    }

    /** Tokens that stand for the signed-in session on the stream servers. */
    public List<String> getStreamTokenList() throws BaseException {
        CloudData data = CloudData.get();
        data.current();
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < TOKENS; i++) {
            tokens.add("st." + MD5Util.getMD5String(data.token() + ":" + i));
        }
        return tokens;
    }
}
