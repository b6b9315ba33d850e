/*
 * Adds, deletes or clears this app user's devices on the DDNS server with an XML POST to
 * modifyUserDevice.do. The three public methods pass operation types 1, 2 and 3 to
 * modifyUserDevice. It builds the user id and hashed password from the hardware code and app label
 * and reads the <ret> value from the reply. On any failure, reportOperation dispatches a code that
 * depends on the operation type. Add and delete use the host from CloudAddressManager, while clear
 * takes the host from its caller.
 */
package com.talbemex.hyuvms.business.cloudmessage;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.StringUtils2;
import com.talbemex.hyuvms.common.error.ErrorTranslator;

import java.util.Locale;

public class CloudMessageDeviceSync {
    // Records the failure code that belongs to the given operation type
    private void reportOperation(int operationType) {
        // Type 1 maps to 5405, and types 2 and 3 share 5406. Any other type dispatches nothing.
        switch (operationType) {
            case 1:
                ErrorTranslator.getInstance().dispatch(5405);
                return;
            case 2:
            case 3:
                ErrorTranslator.getInstance().dispatch(5406);
                return;
            default:
                return;
        }
    }

    // Operation type: 1 = add device, 2 = delete device, 3 = clear all devices
    private boolean modifyUserDevice(DeviceSession deviceSession, int operationType, String host) {
        String url = String.format(Locale.getDefault(), "http://%s/mobileService/modifyUserDevice.do", new Object[]{host});
        String clientType = CustomApplication.getInstance().getSessionInfo().getAppLabel();
        String userId = SystemConfig.getInstance().getHardwareCode() + "@#$" + clientType;
        String password = StringUtils2.md5(String.format(Locale.getDefault(), "%sPASSWORD_SALT", new Object[]{userId}));
        // Type 3 sends an empty serial and never reads deviceSession, which is why clearAllDevices
        // can pass null.
        String serial = operationType == 3 ? "" : deviceSession.getSerial();
        // The version attribute gets the version name alone, and clientversion gets the app label
        // followed by the version name.
        String response = CloudMessageHttp.sendRequest(url, "POST", new String[][]{new String[]{"Content-type", "text/xml; charset=utf-8"}}, String.format(Locale.getDefault(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request type=\"%s\" userid=\"%s\" password=\"%s\" serial=\"%s\" chantype=\"1\" channo=\"1\" version=\"%s\" clientversion=\"%s\"></request>", new Object[]{Integer.valueOf(operationType), userId, password, serial, CustomApplication.getInstance().getSessionInfo().getVersionName(), clientType + CustomApplication.getInstance().getSessionInfo().getVersionName()})).getBody();
        String operationName = "";
        switch (operationType) {
            case 1:
                operationName = "新增设备 ";
                break;
            case 2:
                operationName = "删除设备 ";
                break;
            case 3:
                operationName = "清空所有设备 ";
                break;
        }
        Logger.info("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE  向DDNS服务器(" + host + ")  " + operationName + " 返回信息： " + response + "  (0-成功，1-参数错误，2-无此记录； 3-密码认证不通过)");
        // A null body counts as a failure and is reported for the operation type.
        if (response == null) {
            reportOperation(operationType);
            return false;
        }
        try {
            int retCode = Integer.valueOf(StringUtils2.substringBetween(response, "<ret>", "</ret>"));
            // Both 0 and 2 count as success, so deleting a device the server has no record of
            // still returns true.
            if (retCode == 0 || 2 == retCode) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reportOperation(operationType);
        return false;
    }

    public boolean addDevice(DeviceSession deviceSession) {
        return modifyUserDevice(deviceSession, 1, CloudAddressManager.getInstance().getHost());
    }

    public boolean clearAllDevices(String host) {
        // No session is needed because type 3 uses an empty serial.
        return modifyUserDevice(null, 3, host);
    }

    public boolean deleteDevice(DeviceSession deviceSession) {
        return modifyUserDevice(deviceSession, 2, CloudAddressManager.getInstance().getHost());
    }
}
