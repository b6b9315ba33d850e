/*
 * Keeps process-wide static state that selects between two SDK backends and hands out the active
 * one, and declares the abstract operations both backends implement. The call order the code
 * relies on is setAppInfo, then the flag setters, then setSdkType, and only then getInstance.
 * After each setSdkType call at most one backend reference is non-null, and getInstance returns
 * the one matching the current type.
 */
package hik.pm.service.ezviz.sdk;

import android.app.Application;

import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZUserInfo;

import java.util.Calendar;
import java.util.List;

public abstract class SdkManager {

    /**
     * Defaults to the open type, but no backend exists until setSdkType runs, so getInstance
     * returns null before then.
     */
    private static SdkTypes.SdkType sdkType = SdkTypes.SdkType.OPEN_SDK_TYPE;

    /**
     * Stored by setAppInfo and read only when setSdkType constructs a backend; changing them later
     * has no effect on a backend that already exists.
     */
    private static Application application = null;
    private static String appKey = null;
    private static String serverUrl = null;
    private static String serverPath = null;

    /**
     * Each reference is created lazily by setSdkType and cleared after finiSdk when the other type
     * is selected.
     */
    private static OpenSdkManager openSdkManager = null;
    private static GlobalSdkManager globalSdkManager = null;

    /**
     * Read by initSdk only, so set these before setSdkType creates a backend.
     */
    public static boolean sdkLogEnabled = false;
    public static boolean customLogoEnabled = false;
    public static boolean webviewBackButtonEnabled = false;


    public static SdkTypes.SdkType getSdkType() {
        return sdkType;
    }

    /**
     * Must run before setSdkType, otherwise initSdk receives a null application and key.
     */
    public static void setAppInfo(Application application, String appKey, String serverUrl, String serverPath) {
        SdkManager.application = application;
        SdkManager.appKey = appKey;
        SdkManager.serverUrl = serverUrl;
        SdkManager.serverPath = serverPath;
    }

    // Switches the active SDK, releasing the other one and initialising the chosen one on first use
    public static void setSdkType(SdkTypes.SdkType type) {
        sdkType = type;

        // Example: going from open to global calls finiSdk on the open backend, clears it, then
        // builds and initialises a global one; selecting open twice in a row leaves the existing
        // open backend untouched.
        if (sdkType == SdkTypes.SdkType.OPEN_SDK_TYPE) {
            if (globalSdkManager != null) {
                globalSdkManager.finiSdk();
                globalSdkManager = null;
            }
            if (openSdkManager == null) {
                openSdkManager = new OpenSdkManager();
                // appSecret is always passed as null from here.
                openSdkManager.initSdk(application, appKey, null, serverUrl, serverPath);
            }

        } else {
            if (openSdkManager != null) {
                openSdkManager.finiSdk();
                openSdkManager = null;
            }
            if (globalSdkManager == null) {
                globalSdkManager = new GlobalSdkManager();
                globalSdkManager.initSdk(application, appKey, null, serverUrl, serverPath);
            }
        }
    }

    public static void setSdkLogEnabled(boolean enabled) {
        sdkLogEnabled = enabled;
    }

    /**
     * Has no fallback: if the backend for the current type was never created, the result is null.
     */
    public static SdkManager getInstance() {
        if (sdkType == SdkTypes.SdkType.OPEN_SDK_TYPE) {
            return openSdkManager;
        } else {
            return globalSdkManager;
        }
    }

    /**
     * Called once per backend instance, by setSdkType right after construction.
     */
    protected abstract void initSdk(Application application, String appKey, String appSecret,
                                    String serverUrl, String serverPath);

    public static void setCustomLogoEnabled(boolean enabled) {
        customLogoEnabled = enabled;
    }

    public abstract int getUnreadMessageCount2(String deviceSerial, EZConstants.EZMessageType type)
            throws BaseException;

    public abstract DeviceInfoEx getDeviceInfoEx2(String deviceSerial, int mChnNo) throws BaseException;

    public abstract EZProbeDeviceInfo probeDeviceInfo2(String deviceSerial) throws BaseException;

    public abstract List<EZDeviceInfo> getDeviceList2(int pageStart, int pageSize) throws BaseException;

    /**
     * Both implementations name this third parameter flag and pass it through unchanged.
     */
    public abstract List<EZAlarmInfo> getAlarmList2(String deviceSerial, int mChnNo, int i,
                                                    Calendar mOldestTime, Calendar mLatestTime) throws BaseException;

    public abstract List<EZDeviceRecordFile> searchRecordFiles(String deviceSerial, int channelNo, Calendar startTime, Calendar endTime) throws BaseException;

    /**
     * Only the global implementation forwards version; the open one ignores it.
     */
    public abstract void openLoginPage2(int version);

    public abstract boolean setVideoLevel2(String deviceSerial, int level, int type) throws BaseException;

    public abstract boolean controlPtz(String deviceSerial, int channelNo, EZConstants.EZPTZCommand ptzCommand, EZConstants.EZPTZAction ptzAction, int mSpeed) throws BaseException;

    public abstract boolean addDevice2(String uuid, String safeKey) throws BaseException;

    public abstract boolean deleteAlarms(List<String> list) throws BaseException;

    public abstract boolean setAlarmStatus2(List<String> alarmIds, EZConstants.EZAlarmStatus ezAlarmStatus) throws BaseException;

    public abstract boolean deleteDevice2(String deviceSerial) throws BaseException;

    public abstract EZAccessToken getAccessToken();

    public abstract EZUserInfo getUserInfo2() throws BaseException;

    public abstract void openChangePasswordPage2();

    public abstract List<String> getStreamTokenList2() throws BaseException;

    public abstract void logout2();
}
