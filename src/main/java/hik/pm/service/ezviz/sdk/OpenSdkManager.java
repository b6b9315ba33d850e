/*
 * Implements every SdkManager operation by forwarding it to the EZOpenSDK singleton, or to the
 * EzvizAPI singleton for extended device info and stream tokens, with results and BaseException
 * passed straight back to the caller. SdkManager.setSdkType creates one instance when the open
 * type is chosen, which is also the default type, and runs initSdk before getInstance can return
 * it. Switching to the global type calls finiSdk and discards the instance, so a later switch back
 * builds and initialises a new one.
 */
package hik.pm.service.ezviz.sdk;

import android.app.Application;

import com.videogo.constant.Config;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZUserInfo;

import java.util.Calendar;
import java.util.List;

/**
 * Package-private, so code outside this package reaches it only through SdkManager.getInstance.
 */
class OpenSdkManager extends SdkManager {

    @Override
    public int getUnreadMessageCount2(String deviceSerial, EZConstants.EZMessageType type) throws BaseException {
        return EZOpenSDK.getInstance().getUnreadMessageCount(deviceSerial, type);
    }

    @Override
    public DeviceInfoEx getDeviceInfoEx2(String deviceSerial, int mChnNo) throws BaseException {
        // Goes to EzvizAPI, not EZOpenSDK, matching GlobalSdkManager.
        return EzvizAPI.getInstance().getDeviceInfoEx(deviceSerial, mChnNo);
    }

    @Override
    public EZProbeDeviceInfo probeDeviceInfo2(String deviceSerial) throws BaseException {
        return EZOpenSDK.getInstance().probeDeviceInfo(deviceSerial);
    }

    @Override
    public List<EZDeviceInfo> getDeviceList2(int pageStart, int pageSize) throws BaseException {
        return EZOpenSDK.getInstance().getDeviceList(pageStart, pageSize);
    }

    @Override
    public List<EZAlarmInfo> getAlarmList2(String deviceSerial, int mChnNo, int flag, Calendar mOldestTime, Calendar mLatestTime) throws BaseException {
        // Arguments are forwarded unchanged; the time window and flag are not validated here.
        return EZOpenSDK.getInstance().getAlarmList(deviceSerial, mChnNo, flag, mOldestTime, mLatestTime);
    }

    @Override
    public List<EZDeviceRecordFile> searchRecordFiles(String deviceSerial, int channelNo, Calendar startTime, Calendar endTime) throws BaseException {
        return EZOpenSDK.getInstance().searchRecordFileFromDevice(deviceSerial, channelNo, startTime, endTime);
    }

    @Override
    public void openLoginPage2(int version) {
        // The version argument is not forwarded; EZOpenSDK.openLoginPage is called without it, so
        // every value gives the same call.
        EZOpenSDK.getInstance().openLoginPage();
    }

    @Override
    protected void initSdk(Application application, String appKey, String appSecret, String serverUrl, String serverPath) {
        // Flags are copied into Config before initLib so they are in place when the library is set
        // up; later changes to the SdkManager flags need another initSdk call to take effect.
        Config.SHOW_CUSTOM_LOGO = SdkManager.customLogoEnabled;
        Config.SHOW_WEBVIEW_BACK_BUTTON = SdkManager.webviewBackButtonEnabled;
        EZOpenSDK.showSDKLog(SdkManager.sdkLogEnabled);
        // appSecret is always null here, because SdkManager.setSdkType passes null for it.
        EZOpenSDK.initLib(application, appKey, appSecret);
        // The server override applies only when both URL and path are non-null; otherwise
        // setServerUrl is not called.
        if (serverUrl != null && serverPath != null) {
            EzvizAPI.getInstance().setServerUrl(serverUrl, serverPath);
        }
        // Uncaught exceptions are printed, then passed on to the previous handler
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                // If there was no earlier handler, printing the stack trace is the only handling.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * Invoked by SdkManager.setSdkType when the global type is selected, right before the
     * reference is cleared; it is not declared in the base class.
     */
    public void finiSdk() {
        EZOpenSDK.finiLib();
    }

    @Override
    public boolean setVideoLevel2(String deviceSerial, int level, int type) throws BaseException {
        return EZOpenSDK.getInstance().setVideoLevel(deviceSerial, level, type);
    }

    @Override
    public boolean controlPtz(String deviceSerial, int channelNo, EZConstants.EZPTZCommand ptzCommand, EZConstants.EZPTZAction ptzAction, int mSpeed) throws BaseException {
        return EZOpenSDK.getInstance().controlPTZ(deviceSerial, channelNo, ptzCommand, ptzAction, mSpeed);
    }

    @Override
    public boolean addDevice2(String uuid, String safeKey) throws BaseException {
        return EZOpenSDK.getInstance().addDevice(uuid, safeKey);
    }

    @Override
    public boolean deleteAlarms(List<String> list) throws BaseException {
        return EZOpenSDK.getInstance().deleteAlarm(list);
    }

    @Override
    public boolean setAlarmStatus2(List<String> alarmIds, EZConstants.EZAlarmStatus ezAlarmStatus) throws BaseException {
        return EZOpenSDK.getInstance().setAlarmStatus(alarmIds, ezAlarmStatus);
    }

    @Override
    public boolean deleteDevice2(String deviceSerial) throws BaseException {
        return EZOpenSDK.getInstance().deleteDevice(deviceSerial);
    }

    @Override
    public EZAccessToken getAccessToken() {
        // Declares no checked exception, so callers can read the token without a try block.
        return EZOpenSDK.getInstance().getEZAccessToken();
    }


    @Override
    public EZUserInfo getUserInfo2() throws BaseException {
        return EZOpenSDK.getInstance().getUserInfo();
    }

    @Override
    public void openChangePasswordPage2() {
        EZOpenSDK.getInstance().openChangePasswordPage();
    }

    @Override
    public List<String> getStreamTokenList2() throws BaseException {
        // Identical EzvizAPI call to GlobalSdkManager, so it does not go through EZOpenSDK.
        return EzvizAPI.getInstance().getStreamTokenList();
    }

    @Override
    public void logout2() {
        EZOpenSDK.getInstance().logout();
    }
}
