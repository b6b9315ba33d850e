/*
 * Points a device's HTTP alarm-notification host at the address from
 * CloudAddressManager.getToken(), or blanks it, using PSIA-style PUT requests with XML bodies.
 * setAlarmHost always writes the address. resetAlarmHost first asks the DDNS service through
 * isAlarmCleared, and only a true answer lets it clear the device. sendAlarmHostConfig sends the
 * single-entry URL and then the list URL through DeviceHttpClient. If that still fails with a
 * status other than -1 or 0, it sends the same pair again through CloudMessageHttp with an
 * explicit Basic header. Failures dispatch a code to HcNetErrorMessages or ErrorTranslator and
 * return false, and the class holds no fields.
 */
package com.talbemex.hyuvms.business.cloudmessage;

import android.text.TextUtils;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.devices.config.DeviceHttpClient;
import com.talbemex.hyuvms.ui.control.devices.config.entity.RequestInfo;
import com.talbemex.hyuvms.ui.control.devices.config.entity.ResponseInfo;
import com.talbemex.hyuvms.util.IpAddressValidator;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.StringUtils2;
import com.talbemex.hyuvms.codec.Base64Encoder;
import com.talbemex.hyuvms.common.error.ErrorTranslator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import hik.pm.service.hcnet.HcNetErrorMessages;
import org.apache.http.HttpResponse;

public class AlarmHostNotifier {
    // Sends the first request; on an I/O error or a non-2xx status it falls back to the second one
    private ResponseInfo sendRequestWithFallback(RequestInfo requestInfo, RequestInfo requestInfo2, boolean usePrimary) {
        // The response starts empty, and each branch below fills only part of it, so a caller must
        // check the status code rather than the status string.
        ResponseInfo responseInfo = new ResponseInfo();
        try {
            HttpResponse response;
            // The callers here pass true, so the first pass uses requestInfo and the recursive
            // calls use requestInfo2. With usePrimary false there is no further recursion, so at
            // most two requests are sent.
            if (usePrimary) {
                response = DeviceHttpClient.execute(requestInfo);
                responseInfo.setRequestId(requestInfo.getRequestID());
            } else {
                response = DeviceHttpClient.execute(requestInfo2);
                responseInfo.setRequestId(requestInfo2.getRequestID());
            }
            if (response != null) {
                responseInfo.setStatusCode(response.getStatusLine().getStatusCode());
                // "OK" only means a response arrived. It is set for any status, including 4xx and
                // 5xx.
                responseInfo.setStatusString("OK");
                StringBuilder stringBuilder = new StringBuilder();
                // readLine drops line terminators, so a multi-line body is joined into one string
                // with no separators.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuilder.append(readLine);
                }
                bufferedReader.close();
                responseInfo.setData(stringBuilder.toString());
            } else {
                // A null response sets no status code, so the check at the end sends the first
                // pass on to the fallback.
                responseInfo.setStatusString("TIMEOUT");
            }
        } catch (IOException e) {
            Logger.warn("", "   " + e.getMessage());
            // On the fallback pass an I/O error is not retried; whatever was filled in before the
            // error is returned.
            if (usePrimary) {
                return sendRequestWithFallback(requestInfo, requestInfo2, false);
            }
        }
        int statusCode = responseInfo.getStatusCode();
        // Worked case: the first request returns 404, so the method recurses with false; the list
        // request returns 401, and 401 is returned as is, because the fallback result is never
        // checked.
        return ((statusCode >= 200 && statusCode < 300) || !usePrimary) ? responseInfo : sendRequestWithFallback(requestInfo, requestInfo2, false);
    }

    // Writes the alarm server address to the device, or clears it when enable is false
    private boolean sendAlarmHostConfig(DeviceSession deviceSession, boolean enable) {
        // Returns false before building any request while CloudAddressManager reports not playing.
        if (!CloudAddressManager.getInstance().isPlaying()) {
            return false;
        }
        // The session's getAddress() value is used as the user name here and in both RequestInfo
        // objects below.
        if (!LocalDeviceBusiness.getInstance().isRecordingOn(deviceSession) && TextUtils.isEmpty(deviceSession.getAddress())) {
            return false;
        }
        String address = deviceSession.getIpAddress();
        int port = deviceSession.getProxyPort();
        String listUrl = String.format(Locale.US, "http://%1$s:%2$d/PSIA/Custom/Event/notification/httpHost", new Object[]{address, Integer.valueOf(port)});
        String singleUrl = String.format(Locale.US, "http://%1$s:%2$d/PSIA/Custom/Event/notification/httpHost/1", new Object[]{address, Integer.valueOf(port)});
        // The Basic credential is Base64 of "user:password" taken with getBytes(), which uses the
        // platform default charset.
        String authorization = String.format(Locale.getDefault(), "Basic %s", new Object[]{new Base64Encoder().encode(String.format("%s:%s", new Object[]{deviceSession.getAddress(), deviceSession.getPassword()}).getBytes())});
        String[][] headers = new String[][]{new String[]{"Content-type", "text/xml; charset=utf-8"}, new String[]{"Authorization", authorization}};
        String alarmHost = CloudAddressManager.getInstance().getToken();
        int port2 = 0;
        // Enabling sends the token as host with port 7200; disabling sends an empty host with port
        // 0, so one set of body templates covers both cases.
        if (enable) {
            port2 = 7200;
        } else {
            alarmHost = "";
        }
        // The validator's answer picks between an ipAddress element and a hostName element in both
        // bodies.
        boolean isIp = IpAddressValidator.isValidIp(alarmHost);
        // The body for the single-entry URL holds one HttpHostNotification with id 1 and
        // intervalBetweenEvents 30.
        String singleBody = isIp ? String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><HttpHostNotification version=\"1.0\" xmlns=\"urn:psialliance-org\"><id>1</id><url>/</url><protocolType>HTTP</protocolType><parameterFormatType>XML</parameterFormatType><addressingFormatType>ipaddress</addressingFormatType><ipAddress>%1$s</ipAddress><portNo>%2$d</portNo><userName></userName><httpAuthenticationMethod>none</httpAuthenticationMethod><Extensions xmlns=\"urn:selfextension:psiaext-ver10-xsd\"><intervalBetweenEvents>%3$d</intervalBetweenEvents></Extensions></HttpHostNotification>", new Object[]{alarmHost, Integer.valueOf(port2), Integer.valueOf(30)}) : String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><HttpHostNotification version=\"1.0\" xmlns=\"urn:psialliance-org\"><id>1</id><url>/</url><protocolType>HTTP</protocolType><parameterFormatType>XML</parameterFormatType><addressingFormatType>hostname</addressingFormatType><hostName>%1$s</hostName><portNo>%2$d</portNo><userName></userName><httpAuthenticationMethod>none</httpAuthenticationMethod><Extensions xmlns=\"urn:selfextension:psiaext-ver10-xsd\"><intervalBetweenEvents>%3$d</intervalBetweenEvents></Extensions></HttpHostNotification>", new Object[]{alarmHost, Integer.valueOf(port2), Integer.valueOf(30)});
        String listBody;
        if (isIp) {
            Logger.info("DeviceAlarmOpterator", "isIP");
            // The list URL expects the same notification wrapped in an HttpHostNotificationList
            // element.
            listBody = String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><HttpHostNotificationList version=\"1.0\" xmlns=\"urn:psialliance-org\"><HttpHostNotification version=\"1.0\" xmlns=\"urn:psialliance-org\"><id>1</id><url>/</url><protocolType>HTTP</protocolType><parameterFormatType>XML</parameterFormatType><addressingFormatType>ipaddress</addressingFormatType><ipAddress>%1$s</ipAddress><portNo>%2$d</portNo><userName></userName><httpAuthenticationMethod>none</httpAuthenticationMethod><Extensions xmlns=\"urn:selfextension:psiaext-ver10-xsd\"><intervalBetweenEvents>%3$d</intervalBetweenEvents></Extensions></HttpHostNotification></HttpHostNotificationList>", new Object[]{alarmHost, Integer.valueOf(port2), Integer.valueOf(30)});
        } else {
            Logger.info("DeviceAlarmOpterator", "isNotIP");
            listBody = String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><HttpHostNotificationList version=\"1.0\" xmlns=\"urn:psialliance-org\"><HttpHostNotification version=\"1.0\" xmlns=\"urn:psialliance-org\"><id>1</id><url>/</url><protocolType>HTTP</protocolType><parameterFormatType>XML</parameterFormatType><addressingFormatType>hostname</addressingFormatType><hostName>%1$s</hostName><portNo>%2$d</portNo><userName></userName><httpAuthenticationMethod>none</httpAuthenticationMethod><Extensions xmlns=\"urn:selfextension:psiaext-ver10-xsd\"><intervalBetweenEvents>%3$d</intervalBetweenEvents></Extensions></HttpHostNotification></HttpHostNotificationList>", new Object[]{alarmHost, Integer.valueOf(port2), Integer.valueOf(30)});
        }
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setMethod("PUT");
        requestInfo.setUrl(singleUrl);
        requestInfo.setData(singleBody);
        requestInfo.setRequestId("");
        requestInfo.setUsername(deviceSession.getAddress());
        requestInfo.setPassword(deviceSession.getPassword());
        RequestInfo requestInfo2 = new RequestInfo();
        requestInfo2.setMethod("PUT");
        requestInfo2.setUrl(listUrl);
        requestInfo2.setData(listBody);
        requestInfo2.setRequestId("");
        requestInfo2.setUsername(deviceSession.getAddress());
        requestInfo2.setPassword(deviceSession.getPassword());
        // The single URL ending in /httpHost/1 is tried first, and the list URL is the fallback.
        int statusCode = sendRequestWithFallback(requestInfo, requestInfo2, true).getStatusCode();
        Logger.info("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE  向设备" + (enable ? "设置报警服务器地址" : "清除报警服务器地址") + " (" + alarmHost + ")  返回值：" + statusCode + " (“200-300”表示成功)");
        if (statusCode < 200 || statusCode >= 300) {
            // A status of -1 or 0 stops here with code 7, and the CloudMessageHttp path is not
            // tried.
            if (statusCode == -1 || statusCode == 0) {
                HcNetErrorMessages.getInstance().dispatch(7);
                return false;
            }
            // This is the second path: the same URL pair and bodies, sent with the explicit
            // Content-type and Basic Authorization headers built above.
            statusCode = CloudMessageHttp.sendRequestWithFallback(singleUrl, listUrl, "PUT", headers, singleBody, listBody, true).getCode();
            Logger.info("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE  向设备" + (enable ? "设置报警服务器地址" : "清除报警服务器地址") + " (" + alarmHost + ")  返回值：" + statusCode + " (“200-300”表示成功)");
            if (statusCode < 200 || statusCode >= 300) {
                // On this path only -1 maps to code 7; any other non-2xx status, including 0, maps
                // to 23.
                if (statusCode == -1) {
                    HcNetErrorMessages.getInstance().dispatch(7);
                    return false;
                }
                HcNetErrorMessages.getInstance().dispatch(23);
                return false;
            }
        }
        return true;
    }

    // Asks the DDNS server whether no other user still has alarm events on the device,
    // in which case its alarm server address may be cleared
    private boolean isAlarmCleared(DeviceSession deviceSession) {
        boolean cleared = false;
        String server = CloudAddressManager.getInstance().getHost();
        String url = "http://" + server + "/deviceService/queryDeviceAlarmCount.do";
        String clientType = CustomApplication.getInstance().getSessionInfo().getAppLabel();
        // User id is the hardware code, the literal "@#$" and the app label. The password is the
        // MD5 of that id plus a fixed suffix, the same scheme that CloudMessageDeviceSync uses.
        String userId = SystemConfig.getInstance().getHardwareCode() + "@#$" + clientType;
        String password = StringUtils2.md5(userId + "PASSWORD_SALT");
        String serial = deviceSession.getSerial();
        String[][] headers = new String[][]{new String[]{"Content-type", "text/xml; charset=utf-8"}, new String[]{"Host", server}};
        String toBeSendMessage = String.format(Locale.getDefault(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request userid =\"%s\" password=\"%s\" serial=\"%s\" chantype=\"1\" channo=\"1\"></request>", new Object[]{userId, password, serial});
        CloudMessageHttp.HttpResult result = CloudMessageHttp.sendRequest(url, "POST", headers, toBeSendMessage);
        int code = result.getCode();
        Logger.info("zzzzz", "dev 增加的接口返回结果码：" + code);
        String response = result.getBody();
        Logger.info("zzzzz", "dev 增加的接口返回结果：" + response);
        // A null body dispatches code 7, and cleared stays false.
        if (response == null) {
            ErrorTranslator.getInstance().dispatch(7);
        } else {
            try {
                int ret = Integer.valueOf(StringUtils2.substringBetween(response, "<ret>", "</ret>")).intValue();
                // Only ret 0 or 2 goes on to read the event counts; any other ret returns false at
                // once.
                if (ret == 0 || 2 == ret) {
                    int totalEvents = Integer.valueOf(StringUtils2.substringBetween(response, "<totalalarmevents>", "</totalalarmevents>")).intValue();
                    // Worked cases: totalalarmevents 0 sets cleared; 1 sets it only when
                    // userhavealarmevent reads "true" in any case; 2 or more leaves it false.
                    if (totalEvents <= 1) {
                        if (totalEvents <= 0) {
                            Logger.info("zzzzz", "dev 清除。。。" + totalEvents);
                            cleared = true;
                        } else {
                            String userHasEvent = StringUtils2.substringBetween(response, "<userhavealarmevent>", "</userhavealarmevent>");
                            if (userHasEvent.equalsIgnoreCase("true")) {
                                Logger.info("zzzzz", "dev 清除。。。" + totalEvents + "  --  " + userHasEvent);
                                cleared = true;
                            }
                        }
                    }
                } else {
                    Logger.info("zzzzzzzzzzzzzz", " 1表示参数错误 3表示密码错误 =>" + ret);
                    return false;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return cleared;
    }

    public boolean setAlarmHost(DeviceSession deviceSession) {
        return sendAlarmHostConfig(deviceSession, true);
    }

    public boolean resetAlarmHost(DeviceSession deviceSession) {
        // A false answer from isAlarmCleared, whether because events remain or because the query
        // failed, skips the device request and returns true.
        return !isAlarmCleared(deviceSession) ? true : sendAlarmHostConfig(deviceSession, false);
    }
}
