// Stand-in for the cloud account SDK's entry point (com.videogo): answers from the cloud data file (CloudData), signs in through its plain login page.
package com.videogo.openapi;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.main.EzvizWebViewActivity;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZUserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EZOpenSDK {
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    static Application application;
    static boolean showLog;

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public static void showSDKLog(boolean show) {
        showLog = show;
    }

    /**
     * In this stub appSecret is ignored and appKey is only logged, unlike the real SDK, which
     * needs both to reach its cloud service; the result here only tells whether an application was
     * given.
     */
    public static boolean initLib(Application app, String appKey, String appSecret) {
        application = app;
        CloudData.get().attach(app);
        log("initLib appKey=" + appKey);
        return app != null;
    }

    /**
     * Only the application reference is dropped here, unlike the real SDK, which releases its
     * resources; the session kept by CloudData stays, so a later initLib finds the same account
     * signed in.
     */
    public static void finiLib() {
        application = null;
    }

    static void log(String msg) {
        if (showLog) {
            Log.i("EZOpenSDK", msg);
        }
    }

    static void openPage(int mode) {
        if (application == null) {
            log("login page asked before initLib");
            return;
        }
        Intent intent = new Intent(application, EzvizWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EzvizWebViewActivity.EXTRA_MODE, mode);
        application.startActivity(intent);
    }

    public void openLoginPage() {
        openPage(EzvizWebViewActivity.MODE_LOGIN);
    }

    public void openChangePasswordPage() {
        openPage(EzvizWebViewActivity.MODE_CHANGE_PASSWORD);
    }

    public void logout() {
        CloudData.get().signOut();
    }

    public EZAccessToken getEZAccessToken() {
        return new EZAccessToken(CloudData.get().token());
    }

    public EZUserInfo getUserInfo() throws BaseException {
        CloudData data = CloudData.get();
        CloudData.Account a = data.current();
        String domain = a.areaDomain != null ? a.areaDomain : data.server("areaDomain", "http://" + System.getProperty("hyuvms.server", "127.0.0.1:8088"));
        return new EZUserInfo(a.user, a.nickname, domain, a.avatar);
    }

    public List<EZDeviceInfo> getDeviceList(int pageStart, int pageSize) throws BaseException {
        if (pageStart < 0 || pageSize <= 0) {
            throw new BaseException("bad page", CloudData.ERR_PARAM);
        }
        List<CloudData.Device> all = CloudData.get().devicesOfCurrent();
        List<EZDeviceInfo> page = new ArrayList<>();
        for (int i = pageStart * pageSize; i < all.size() && i < (pageStart + 1) * pageSize; i++) {
            CloudData.Device d = all.get(i);
            page.add(new EZDeviceInfo(d.serial, d.name, d.type, d.online, d.encrypt, d.channels));
        }
        return page;
    }

    public EZProbeDeviceInfo probeDeviceInfo(String deviceSerial) throws BaseException {
        CloudData data = CloudData.get();
        CloudData.Account a = data.current();
        CloudData.Device d = data.find(deviceSerial);
        if (d.owner != null && !d.owner.isEmpty() && !d.owner.equals(a.user)) {
            throw new BaseException("device added by another account", CloudData.ERR_ADDED_BY_OTHER);
        }
        if (!d.online) {
            throw new BaseException("device offline", CloudData.ERR_OFFLINE);
        }
        return new EZProbeDeviceInfo(d.name, d.channels);
    }

    public boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        CloudData.get().add(deviceSerial, verifyCode);
        return true;
    }

    public boolean deleteDevice(String deviceSerial) throws BaseException {
        CloudData.get().delete(deviceSerial);
        return true;
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar startTime,
                                                              Calendar endTime) throws BaseException {
        List<EZDeviceRecordFile> files = new ArrayList<>();
        for (Calendar[] span : CloudData.get().records(deviceSerial, cameraNo, startTime, endTime)) {
            files.add(new EZDeviceRecordFile(span[0], span[1]));
        }
        return files;
    }

    /** pageIndex and pageSize page the newest-first list; an empty serial means every device of the account. */
    public List<EZAlarmInfo> getAlarmList(String deviceSerial, int pageIndex, int pageSize, Calendar beginTime,
                                          Calendar endTime) throws BaseException {
        if (pageIndex < 0 || pageSize <= 0) {
            throw new BaseException("bad page", CloudData.ERR_PARAM);
        }
        List<CloudData.Alarm> all = CloudData.get().alarms(deviceSerial, beginTime, endTime);
        List<EZAlarmInfo> page = new ArrayList<>();
        for (int i = pageIndex * pageSize; i < all.size() && i < (pageIndex + 1) * pageSize; i++) {
            CloudData.Alarm al = all.get(i);
            page.add(new EZAlarmInfo(al.id, al.serial, al.channel, al.name, al.type, al.time, al.read));
        }
        return page;
    }

    /**
     * The message type is ignored in this stub; every unread alarm of the device, or of every
     * device of the account when the serial is empty, is counted.
     */
    public int getUnreadMessageCount(String deviceSerial, EZConstants.EZMessageType type) throws BaseException {
        int n = 0;
        for (CloudData.Alarm al : CloudData.get().alarms(deviceSerial, null, null)) {
            n += al.read ? 0 : 1;
        }
        return n;
    }

    public boolean setAlarmStatus(List<String> alarmIds, EZConstants.EZAlarmStatus status) throws BaseException {
        for (CloudData.Alarm al : CloudData.get().alarmsById(alarmIds)) {
            al.read = status == EZConstants.EZAlarmStatus.EZAlarmStatusRead;
        }
        return true;
    }

    public boolean deleteAlarm(List<String> alarmIds) throws BaseException {
        CloudData data = CloudData.get();
        data.removeAlarms(data.alarmsById(alarmIds));
        return true;
    }

    /** level 0 (fluent) to 3 (super clear) */
    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        CloudData.Device d = CloudData.get().online(deviceSerial, cameraNo);
        if (videoLevel < 0 || videoLevel > 3) {
            throw new BaseException("bad video level", CloudData.ERR_PARAM);
        }
        d.videoLevel = videoLevel;
        return true;
    }

    /**
     * Nothing moves in this stub: after the checks the command is only logged and the speed is
     * never checked, unlike the real SDK, which sends the command on to the camera.
     */
    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        CloudData.Device d = CloudData.get().online(deviceSerial, cameraNo);
        if (!d.ptz) {
            throw new BaseException("no PTZ", CloudData.ERR_PTZ);
        }
        if (command == null || action == null) {
            throw new BaseException("no PTZ command", CloudData.ERR_PARAM);
        }
        log("PTZ " + deviceSerial + "/" + cameraNo + " " + command + " " + action + " speed " + speed);
        return true;
    }
}
