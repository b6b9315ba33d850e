/*
 * Maps numeric Ezviz SDK error codes to message strings, held in one lazily created table per
 * process. getInstance builds the table under a class lock. The private constructor fills
 * errorMessages through populate. getErrorTable then hands that same SparseArray to callers
 * through the ErrorCodeBase contract. Each message is fetched by getString from a Resources2.Ids
 * id once, at construction, and reused for every later lookup.
 */
package hik.pm.service.ezviz.error;

import android.util.SparseArray;

import hik.pm.gaia.error.base.ErrorCodeBase;

import static hik.pm.service.resources.Resources2.Ids.*;

public class EzvizSdkErrorTable extends ErrorCodeBase {
    /**
     * Volatile so a thread that sees a non-null instance in the unlocked check also sees a fully
     * populated table; without it the double-checked lock in getInstance could publish a
     * half-built object.
     */
    private static volatile EzvizSdkErrorTable instance = null;

    @Override
    public String getErrorType() {
        return "EzvizSdkError";
    }

    /**
     * Instance field initializers run before the constructor body, so errorMessages is already an
     * empty SparseArray when populate fills it, even though the field is declared further down.
     */
    private EzvizSdkErrorTable() {
        populate();
    }

    @Override
    public SparseArray<String> getErrorTable() {
        return errorMessages;
    }

    /**
     * Double-checked locking: the first check skips the lock once the table exists, and the second
     * check, inside the lock, stops two threads that both saw null from each building a table.
     */
    public static EzvizSdkErrorTable getInstance() {
        if (instance == null) {
            synchronized (EzvizSdkErrorTable.class) {
                if (instance == null) {
                    instance = new EzvizSdkErrorTable();
                }
            }
        }
        return instance;
    }

    /**
     * Keys are the SDK's integer codes; SparseArray keeps them sorted, so the out-of-order puts in
     * populate still give binary-search lookups.
     */
    private final SparseArray<String> errorMessages = new SparseArray<>();

    /**
     * Each put maps one code to one message, and several codes may share a message; putting a key
     * that is already present replaces its message, so check the table before adding a code.
     */
    private void populate() {
        errorMessages.put(110001, getString(service_ezviz_kErrorParam));
        errorMessages.put(110004, getString(service_ezviz_kErrorUserNotExist));
        errorMessages.put(110005, getString(service_ezviz_kErrorAppkey));
        errorMessages.put(110006, getString(service_ezviz_kErrorIp));
        errorMessages.put(110007, getString(service_ezviz_kErrorAPIMax));
        errorMessages.put(110008, getString(service_ezviz_kErrorCodeSign));
        errorMessages.put(110009, getString(service_ezviz_kErrorCodeSignParam));
        errorMessages.put(110010, getString(service_ezviz_kErrorCodeSignTimeOut));
        errorMessages.put(110011, getString(service_ezviz_kErrorCloudServe));
        errorMessages.put(110012, getString(service_ezviz_kErrorBindByThirdPart));
        errorMessages.put(110013, getString(service_ezviz_kErrorNoPermission));
        errorMessages.put(110014, getString(service_ezviz_kErrorAppkeyNotBind));
        errorMessages.put(110017, getString(service_ezviz_kErrorAppkeyNotExist));
        errorMessages.put(110018, getString(service_ezviz_kErrorTokenErrorWithAppKey));
        errorMessages.put(110019, getString(service_ezviz_kErrorPassword));
        errorMessages.put(110020, getString(service_ezviz_kErrorEmptyMehtod));
        errorMessages.put(110021, getString(service_ezviz_kErrorTicket));
        errorMessages.put(110022, getString(service_ezviz_kErrorPassAim));
        errorMessages.put(110024, getString(service_ezviz_kErrorPassPermission));
        errorMessages.put(110025, getString(service_ezviz_kErrorPassStopAppkey));
        errorMessages.put(110026, getString(service_ezviz_kErrorPassPauseAppkey));
        errorMessages.put(110027, getString(service_ezviz_kErrorPassFail));
        errorMessages.put(110028, getString(service_ezviz_kErrorParseCallback));
        errorMessages.put(120001, getString(service_ezviz_kErrorNoChannel));
        errorMessages.put(120002, getString(service_ezviz_kErrorDeviceNotExist));
        errorMessages.put(120003, getString(service_ezviz_kErrorLowSDK));
        // Shares the low-SDK message with 120003.
        errorMessages.put(120004, getString(service_ezviz_kErrorLowSDK));
        errorMessages.put(120005, getString(service_ezviz_kErrorSDKSecurity));
        errorMessages.put(120006, getString(service_ezviz_kErrorNet));
        errorMessages.put(120007, getString(service_ezviz_kErrorDeviceOffline));
        // 102003 sits outside the 12xxxx block but gets the same offline text as 120007.
        errorMessages.put(102003, getString(service_ezviz_kErrorDeviceOffline));
        errorMessages.put(120008, getString(service_ezviz_kErrorDeviceTimeout));
        errorMessages.put(120009, getString(service_ezviz_kErrorSubAccountAdd));
        errorMessages.put(120010, getString(service_ezviz_kErrorDeviceCode));
        errorMessages.put(120012, getString(service_ezviz_kErrorDeviceAdd));
        errorMessages.put(120014, getString(service_ezviz_kErrorSerialNo));
        errorMessages.put(120015, getString(service_ezviz_kErrorNoSupport));
        errorMessages.put(120016, getString(service_ezviz_kErrorFormating));
        errorMessages.put(120018, getString(service_ezviz_kErrorUnOwned));
        errorMessages.put(120019, getString(service_ezviz_kErrorNoClound));
        errorMessages.put(120020, getString(service_ezviz_kErrorOnlineAddBySelf));
        errorMessages.put(120021, getString(service_ezviz_kErrorOnlineUnAdded));
        errorMessages.put(120022, getString(service_ezviz_kErrorOnlineAdded));
        errorMessages.put(120023, getString(service_ezviz_kErrorOfflineUnAdded));
        errorMessages.put(120024, getString(service_ezviz_kErrorOfflineAdded));
        errorMessages.put(120025, getString(service_ezviz_kErrorShare));
        errorMessages.put(120026, getString(service_ezviz_kErrorNoVideo));
        errorMessages.put(120029, getString(service_ezviz_kErrorOfflineAddBySelf));
        errorMessages.put(120030, getString(service_ezviz_kErrorUserNotOwnVideo));
        errorMessages.put(120031, getString(service_ezviz_kErrorFeatureCode));
        errorMessages.put(120032, getString(service_ezviz_kErrorChannelNoExist));
        errorMessages.put(120101, getString(service_ezviz_kErrorShareToSelf));
        errorMessages.put(120102, getString(service_ezviz_kErrorNoInvited));
        errorMessages.put(120201, getString(service_ezviz_kErrorAlarmMsg));
        errorMessages.put(120202, getString(service_ezviz_kErrorLeaveMsg));
        errorMessages.put(149999, getString(service_ezviz_kErrorData));
        errorMessages.put(150000, getString(service_ezviz_kErrorServer));
        errorMessages.put(400077, getString(service_ezviz_kErrorMultipleTalkAtSameTime));
        errorMessages.put(380121, getString(service_ezviz_kErrorCameraOffline));
        errorMessages.put(120013, getString(service_ezviz_kErrorDeviceAlreadyAdded));
        errorMessages.put(110002, getString(service_ezviz_kErrorAccessTokenError));
        errorMessages.put(110003, getString(service_ezviz_kErrorTokenTimeout));
        errorMessages.put(110029, getString(service_ezviz_kErrorFrequentRequest));
        errorMessages.put(120017, getString(service_ezviz_kErrorDeviceExist));
        // 400031 reuses the network message of 120006, and 400902 below reuses the access-token
        // message of 110002.
        errorMessages.put(400031, getString(service_ezviz_kErrorNet));
        errorMessages.put(400902, getString(service_ezviz_kErrorAccessTokenError));

        // PTZ相关
        errorMessages.put(160000, getString(service_ezviz_kErrorUnsupportPtz));
        errorMessages.put(160001, getString(service_ezviz_kErrorPtzNoPermission));
        errorMessages.put(160006, getString(service_ezviz_kErrorPtzFail));
        errorMessages.put(160009, getString(service_ezviz_kErrorPtzResetting));
        errorMessages.put(160020, getString(service_ezviz_kErrorPtzCommodNotSupport));

        // PTZ控制提示
        errorMessages.put(160004, getString(service_ezviz_kErrorLeftLimit));
        errorMessages.put(160005, getString(service_ezviz_kErrorRightLimit));
        errorMessages.put(160002, getString(service_ezviz_kErrorUpperLimit));
        errorMessages.put(160003, getString(service_ezviz_kErrorFloorLimit));

        // 关闭终端
        errorMessages.put(106002, getString(service_ezviz_kErrorCloseTerminalToRetry));
        errorMessages.put(400903, getString(service_ezviz_kErrorCloseTerminalToRetry));

        // Third code for the device-offline message, after 120007 and 102003.
        errorMessages.put(400901, getString(service_ezviz_kErrorDeviceOffline));
    }
}
