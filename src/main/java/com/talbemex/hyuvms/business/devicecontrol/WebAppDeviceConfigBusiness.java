/*
 * Serves JSON to and from a device configuration page. getDeviceInfoJson serialises an AppInfo for
 * the current device, holding app language and skin, host, port, credentials, the channel list and
 * a fixed capability map. forwardConfigRequest replays the page's JSON request over HTTP and wraps
 * the reply as JSON, and saveDeviceInfo stores text the page returns. saveDeviceInfo and
 * getDeviceInfoJson act on LocalDeviceInfoActivity.getCurrentDevice, and the instance is a
 * synchronized lazily created singleton whose capability map is built once in the constructor.
 */
package com.talbemex.hyuvms.business.devicecontrol;

import com.alibaba.fastjson.JSON;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;
import com.talbemex.hyuvms.ui.control.devices.config.DeviceHttpClient;
import com.talbemex.hyuvms.ui.control.devices.config.entity.AppInfo;
import com.talbemex.hyuvms.ui.control.devices.config.entity.RequestInfo;
import com.talbemex.hyuvms.ui.control.devices.config.entity.ResponseInfo;
import com.talbemex.hyuvms.ui.control.devices.config.entity.WebAppChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;

public class WebAppDeviceConfigBusiness {
    private static WebAppDeviceConfigBusiness instance;

    /**
     * Built once by initCapabilities; the same map reference is passed to every AppInfo built.
     */
    private HashMap<String, Boolean> capabilities = null;

    private WebAppDeviceConfigBusiness(){
        this.initCapabilities();
    }

    public static synchronized WebAppDeviceConfigBusiness getInstance(){
        if (null == instance){
            instance = new WebAppDeviceConfigBusiness();
        }
        return instance;
    }

    private AppInfo buildAppInfo(DeviceSession deviceSession){
        AppInfo appInfo = new AppInfo();
        // Language and skin colour come from the app's session info, not from the device.
        appInfo.setLanguage(CustomApplication.getInstance().getSessionInfo().getLanguage());
        appInfo.setSkin(CustomApplication.getInstance().getSessionInfo().getTitleColorHex());
        appInfo.setHostName(deviceSession.getIpAddress());
        // the device's HTTP port, where the page reaches its web service
        appInfo.setDevicePort(deviceSession.getProxyPort());
        // getAddress is sent as the user name and getProtocolType as the analog channel count;
        // buildChannelList numbers the extra channels after that same count.
        appInfo.setUserName(deviceSession.getAddress());
        appInfo.setPassword(deviceSession.getPassword());
        appInfo.setAnalogChannelNum(deviceSession.getProtocolType());
        appInfo.setAnalogAlarmInputNum(deviceSession.getAlarmInputCount());
        appInfo.setChannelList(buildChannelList(deviceSession.getProtocolType(), deviceSession.getChannels()));
        appInfo.setCapabilities(capabilities);
        return appInfo;
    }

    /**
     * Zero channels (kind 3) are left out. Analog channels (kind 1) keep their device number. All
     * others are numbered after analogChannelNum in list order, so with 4 and two such channels
     * they become 5 and 6.
     */
    private ArrayList<WebAppChannel> buildChannelList(int analogChannelNum, ArrayList<LocalChannel> localChannelList){
        int extraChannelCount = 0;
        ArrayList<WebAppChannel> webAppChannelList = new ArrayList<WebAppChannel>();
        for (int i = 0; i < localChannelList.size(); i++){
            LocalChannel localChannel = localChannelList.get(i);
            if (3 == localChannel.getChannelNo()){
                continue;
            }
            WebAppChannel webAppChannel = new WebAppChannel();
            if (1 == localChannel.getChannelNo()){
                webAppChannel.setChannelNo(localChannel.getType());
            }else {
                // other channels are numbered after the analog ones
                extraChannelCount++;
                webAppChannel.setChannelNo(analogChannelNum + extraChannelCount);
            }
            webAppChannel.setName(localChannel.getTitle());
            webAppChannel.setEnable(localChannel.isEnabled());
            webAppChannelList.add(webAppChannel);
        }
        return webAppChannelList;
    }

    private void initCapabilities(){
        capabilities = new HashMap<String, Boolean>();
        // Fifteen detection kinds are reported as supported and the nine below as unsupported, the
        // same for every device.
        capabilities.put("motionDetect",true);
        capabilities.put("videoTamper",true);
        capabilities.put("videoLoss",true);
        capabilities.put("alarmPir",true);
        capabilities.put("audioDetect",true);
        capabilities.put("virtualFocus",true);
        capabilities.put("sceneChange",true);
        capabilities.put("faceDetect",true);
        capabilities.put("fieldDetect",true);
        capabilities.put("lineDetect",true);
        capabilities.put("regionEntrance",true);
        capabilities.put("regionExiting",true);
        capabilities.put("temperatureDetect",true);
        capabilities.put("shipDetect",true);
        capabilities.put("fireDetect",true);

        capabilities.put("alarmInput",false);
        capabilities.put("alarmWireless",false);
        capabilities.put("alarmCallHelp",false);
        capabilities.put("loiterDetect",false);
        capabilities.put("groupDetect",false);
        capabilities.put("fastMoveDetect",false);
        capabilities.put("parkDetect",false);
        capabilities.put("legacyDetect",false);
        capabilities.put("packDetect",false);

    }

    public void saveDeviceInfo(String deviceInfoJson){
        // Stores the page's JSON on the current device and persists the converted record through
        // ConfigManager.
        LocalDeviceInfoActivity.getCurrentDevice().setDeviceText(deviceInfoJson);
        ConfigManager.getInstance().updateDevice(LocalDeviceInfoActivity.getCurrentDevice().toDeviceInfo());
    }
    public String getDeviceInfoJson(){
        // Reads the device's HTTP port first (a login), so the payload reflects the device's current state.
        LocalDeviceBusiness.getInstance().isRecordingOn(LocalDeviceInfoActivity.getCurrentDevice());
        return JSON.toJSONString(buildAppInfo(LocalDeviceInfoActivity.getCurrentDevice()));
    }
    public String forwardConfigRequest(String requestJson){
        ResponseInfo responseInfo = new ResponseInfo();
        try {
            // Only IOException is caught, so any other exception, such as one from parsing
            // malformed JSON, reaches the caller.
            RequestInfo requestInfo = JSON.parseObject(requestJson, RequestInfo.class);

            HttpResponse httpResponse = DeviceHttpClient.execute(requestInfo);

            // The request ID is copied into the reply before the response is checked, so a timeout
            // reply carries it too.
            responseInfo.setRequestId(requestInfo.getRequestID());
            if (null != httpResponse) {
                responseInfo.setStatusCode(httpResponse.getStatusLine().getStatusCode());
                // OK is set for any HTTP status; the numeric code alone tells success from
                // failure.
                responseInfo.setStatusString("OK");
                StringBuilder builder = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                try {
                    // Lines are joined without separators, so the lines a and b become ab.
                    for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
                        builder.append(s);
                    }
                } finally {
                    bufferedReader.close();
                }
                responseInfo.setData(builder.toString());
            } else {
                // A null response from DeviceHttpClient is reported as TIMEOUT, with no status
                // code or data set.
                responseInfo.setStatusString("TIMEOUT");
            }
        }catch (IOException e){
            // After an IOException the partly filled reply is still returned as JSON.
            Logger.error("WebAppDeviceConfigBusiness","WebAppDeviceConfigBusiness   " + e.getMessage());
        }
        return JSON.toJSONString(responseInfo);
    }
   
}
