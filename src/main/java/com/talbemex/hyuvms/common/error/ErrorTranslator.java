/*
 * Turns error pairs, each an error type string plus an integer code, into localized text, and
 * forwards codes to per-library error tables. One lazily created instance keeps seven SparseArray
 * tables, and initMessages puts resource strings into them while the constructor runs.
 * getErrorMessage picks a table from the pair's type and looks the code up, falling back to the
 * type and code when nothing is found. setError instead passes the code to the singleton of the
 * matching library. The app's own table is exposed through getErrorTable, and "IVMS4500Error" is
 * the type that getErrorType reports.
 */
package com.talbemex.hyuvms.common.error;

import android.text.TextUtils;
import android.util.SparseArray;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;

import hik.pm.gaia.error.base.ErrorCodeBase;
import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.error.ErrorCodeTable;
import hik.pm.service.ezviz.error.EzvizServiceErrorTable;
import hik.pm.service.ezviz.error.EzvizSdkErrorTable;
import hik.pm.service.ezviz.error.EzvizStreamErrorTable;
import hik.pm.service.hcnet.HcNetErrorMessages;
import hik.pm.service.playersdk.PlayerSdkError;

/**
 * Extends ErrorCodeBase, from which it inherits the getString used to fill the tables and the
 * dispatch that setError calls for unmatched types.
 */
public class ErrorTranslator extends ErrorCodeBase {

    /**
     * volatile makes the instance built under the lock visible, fully constructed, to threads that
     * read it in the unsynchronized first check of getInstance.
     */
    private static volatile ErrorTranslator INSTANCE = null;

    /**
     * Holds app-level codes. getErrorMessage never reads this table, because IVMS4500Error pairs
     * use their own description, so callers reach it only through getErrorTable.
     */
    private final SparseArray<String> ivms4500Messages = new SparseArray<>();

    /**
     * Holds HCNetSdkError codes. One string can serve several keys: 5 and 426 both give
     * kNetDvrErrorOverMaxLink.
     */
    private final SparseArray<String> hcNetMessages = new SparseArray<>();

    /**
     * SparseArray.get returns null for an absent key; getErrorMessage relies on that to reach its
     * fallback text.
     */
    private final SparseArray<String> playerMessages = new SparseArray<>();

    private final SparseArray<String> ezvizSdkMessages = new SparseArray<>();

    private final SparseArray<String> ezvizServiceMessages = new SparseArray<>();

    private final SparseArray<String> ezvizStreamMessages = new SparseArray<>();

    /**
     * Holds PlayComponentError codes, put in two places in initMessages: 6 near the start and 5902
     * at the end.
     */
    private final SparseArray<String> playComponentMessages = new SparseArray<>();

    /**
     * The constructor is private, so instances come only from getInstance. The field initializers
     * assign the tables before this body runs, so initMessages can put into them safely.
     */
    private ErrorTranslator() {
        initMessages();
    }

    /**
     * Uses double-checked locking. The outer check skips the lock once the instance exists. The
     * inner check, inside the lock, stops two threads that both saw null from each building a
     * translator and filling its tables again.
     */
    public static ErrorTranslator getInstance() {
        if (INSTANCE == null) {
            synchronized (ErrorTranslator.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ErrorTranslator();
                }
            }
        }
        return INSTANCE;
    }

    // Falls back to "type: code" when no message is mapped for the error.
    public String getErrorMessage(ErrorPair errorPair) {
        // Precondition: errorPair and its type must be non-null, because the type is compared by
        // calling equals on it.
        String errorType = errorPair.getErrorType();
        int errorCode = errorPair.getErrorCode();
        // The message stays empty for any type not matched below, so a pair of type "FooError"
        // with code 9 returns "FooError: 9".
        String message = "";
        if (errorType.equals("IVMS4500Error")) {
            // App errors take the pair's own description instead of a lookup in ivms4500Messages.
            message = errorPair.getDescription();
        } else if (errorType.equals("HCNetSdkError")) {
            if (hcNetMessages != null) {
                // For example, HCNetSdkError code 7 finds the kNetDvrErrorNetworkConnectFail
                // string. Code 3 has no entry, so get returns null and the result is
                // "HCNetSdkError: 3".
                message = hcNetMessages.get(errorCode);
            }
        } else if (errorType.equals("PlayerSdkError")) {
            if (playerMessages != null) {
                message = playerMessages.get(errorCode);
            }
        } else if (errorType.equals("EzvizSdkError")) {
            if (ezvizSdkMessages != null) {
                message = ezvizSdkMessages.get(errorCode);
            }
        } else if (errorType.equals("EzvizServiceError")) {
            if (ezvizServiceMessages != null) {
                message = ezvizServiceMessages.get(errorCode);
            }
        } else if (errorType.equals("EzvizStreamError")) {
            if (ezvizStreamMessages != null) {
                message = ezvizStreamMessages.get(errorCode);
            }
        } else if (errorType.equals("PlayComponentError") && playComponentMessages != null) {
            message = playComponentMessages.get(errorCode);
        }
        // TextUtils.isEmpty treats both null and "" as empty. This covers a missed table lookup as
        // well as an unmatched type or an empty description.
        return TextUtils.isEmpty(message) ? errorType + ": " + errorCode : message;
    }

    /**
     * This is the type string of the translator's own errors, the same literal that
     * getErrorMessage matches to use the pair's description.
     */
    @Override
    public String getErrorType() {
        return "IVMS4500Error";
    }

    // Hands the error code to the table that owns the error type.
    public void setError(ErrorPair errorPair) {
        // Same precondition as getErrorMessage: the pair and its type must be non-null.
        String errorType = errorPair.getErrorType();
        int errorCode = errorPair.getErrorCode();
        if (errorType.equals("HCNetSdkError")) {
            HcNetErrorMessages.getInstance().dispatch(errorCode);
        } else if (errorType.equals("PlayerSdkError")) {
            PlayerSdkError.getInstance().dispatch(errorCode);
        } else if (errorType.equals("EzvizSdkError")) {
            EzvizSdkErrorTable.getInstance().dispatch(errorCode);
        } else if (errorType.equals("EzvizServiceError")) {
            EzvizServiceErrorTable.getInstance().dispatch(errorCode);
        } else if (errorType.equals("EzvizStreamError")) {
            EzvizStreamErrorTable.getInstance().dispatch(errorCode);
        } else if (errorType.equals("PlayComponentError")) {
            ErrorCodeTable.getInstance().dispatch(errorCode);
        } else {
            // Any other type lands here, including IVMS4500Error itself. It is logged with its
            // original code, then this instance dispatches code 1 in its place, so the original
            // code goes no further.
            Logger.error("IVMS4500Error", "errorType = " + errorType + ", errorCode = " + errorCode);
            dispatch(1);
        }
    }

    /**
     * Overrides the base table accessor with the app's own code-to-string map, built in
     * initMessages.
     */
    @Override
    public SparseArray<String> getErrorTable() {
        return ivms4500Messages;
    }

    /**
     * Runs only from the constructor of the single instance, so each string is resolved once
     * through getString and never resolved again. No key is put twice into the same table, and
     * SparseArray keeps its keys sorted, so the order of the puts below does not change any lookup
     * result.
     */
    protected void initMessages() {
        // Codes may share a string: 23 and 5103 both give kErrorDeviceNumFull, 31 and 5101 give
        // kErrorDeviceExist, 24 and 5108 give kErrorDeviceNameNull, and 33 and 5100 give
        // kErrorDeviceNameExist.
        ivms4500Messages.put(23, getString(R.string.kErrorDeviceNumFull));
        ivms4500Messages.put(24, getString(R.string.kErrorDeviceNameNull));
        ivms4500Messages.put(33, getString(R.string.kErrorDeviceNameExist));
        ivms4500Messages.put(31, getString(R.string.kErrorDeviceExist));
        ivms4500Messages.put(47, getString(R.string.kErrorIntercomException));
        ivms4500Messages.put(58, getString(R.string.kEzvizErrorNet));
        ivms4500Messages.put(65, getString(R.string.kErrorPlaybackException));
        ivms4500Messages.put(1102, getString(R.string.kErrorDeviceCannotUpgrade));
        // 47 and 5200 share kErrorIntercomException, just as 65 and 5301 share
        // kErrorPlaybackException.
        ivms4500Messages.put(5200, getString(R.string.kErrorIntercomException));
        ivms4500Messages.put(5202, getString(R.string.kErrorStartIntercomFail));
        ivms4500Messages.put(5201, getString(R.string.kNetDvrErrorDvrVoiceOpened));
        ivms4500Messages.put(5204, getString(R.string.kErrorIntercomAudioNotSupport));
        ivms4500Messages.put(5500, getString(R.string.kErrorStartRecordFail));
        ivms4500Messages.put(5501, getString(R.string.kExternalStoragyInsufficientSpace));
        ivms4500Messages.put(5300, getString(R.string.kErrorPlaybackNoRecording));
        ivms4500Messages.put(5301, getString(R.string.kErrorPlaybackException));
        ivms4500Messages.put(5102, getString(R.string.kErrorDdnsIdentityExist));
        ivms4500Messages.put(5108, getString(R.string.kErrorDeviceNameNull));
        ivms4500Messages.put(5100, getString(R.string.kErrorDeviceNameExist));
        ivms4500Messages.put(5109, getString(R.string.kErrorDeviceAddrNull));
        ivms4500Messages.put(5111, getString(R.string.kErrorDdnsAddrNull));
        ivms4500Messages.put(5112, getString(R.string.kErrorDdnsIdentityNull));
        ivms4500Messages.put(5110, getString(R.string.kErrorDevicePortNull));
        ivms4500Messages.put(5113, getString(R.string.kErrorDeviceUserNameNull));
        ivms4500Messages.put(5114, getString(R.string.kErrorApplicationPasswordNull));
        ivms4500Messages.put(5101, getString(R.string.kErrorDeviceExist));
        ivms4500Messages.put(5103, getString(R.string.kErrorDeviceNumFull));
        ivms4500Messages.put(5115, getString(R.string.kErrorFavoriteNameNull));
        ivms4500Messages.put(5105, getString(R.string.kErrorFavoriteNameExist));
        ivms4500Messages.put(5104, getString(R.string.kErrorFavoriteNumFull));
        ivms4500Messages.put(5602, getString(R.string.kErrorApplicationPasswordWrong));
        ivms4500Messages.put(5603, getString(R.string.kErrorApplicationPasswordNotMatch));
        ivms4500Messages.put(5600, getString(R.string.kPleaseCheckNetwork));
        ivms4500Messages.put(5902, getString(R.string.kStreamEncrptTip));
        ivms4500Messages.put(5400, getString(R.string.kErrorNotificationGetToken));
        ivms4500Messages.put(5401, getString(R.string.kErrorNotificationGetPushServerAddress));
        ivms4500Messages.put(5402, getString(R.string.kErrorNotificationPushServerRegToken));
        ivms4500Messages.put(5403, getString(R.string.kErrorNotificationPushServerUnregToken));
        ivms4500Messages.put(5404, getString(R.string.kErrorNotificationPushServerResetBadge));
        ivms4500Messages.put(5405, getString(R.string.kErrorNotificationDdnsServerRegDevice));
        ivms4500Messages.put(5406, getString(R.string.kErrorNotificationDdnsServerUnregDevice));
        ivms4500Messages.put(5407, getString(R.string.kNonsupportGCM));

        ivms4500Messages.put(2018, getString(R.string.kErrorDeviceLock));
        // 2024 repeats the string of 5602. 2011 and 2005 reuse the kEzvizErrorDeviceTimeout and
        // kEzvizErrorParam strings, which ezvizSdkMessages also gives to 120008 and 110001.
        ivms4500Messages.put(2024, getString(R.string.kErrorApplicationPasswordWrong));
        ivms4500Messages.put(2011, getString(R.string.kEzvizErrorDeviceTimeout));
        ivms4500Messages.put(2005, getString(R.string.kEzvizErrorParam));

        // The keys run from 1100002 to 1100014, without 1100003 and 1100004; 1100010 and 1100012
        // share kUpgradeError.
        ivms4500Messages.put(1100002, getString(R.string.kNetworkNotLan));
        ivms4500Messages.put(1100005, getString(R.string.kPackageCheckError));
        ivms4500Messages.put(1100006, getString(R.string.kUpgradePackageLanguageNotMatch));
        ivms4500Messages.put(1100007, getString(R.string.kUpgradePackageWriteFlashError));
        ivms4500Messages.put(1100008, getString(R.string.kUpgradePackageTypeNotMatch));
        ivms4500Messages.put(1100009, getString(R.string.kUpgradePackageVersionNotMatch));
        ivms4500Messages.put(1100010, getString(R.string.kUpgradeError));

        ivms4500Messages.put(1100011, getString(R.string.kEzvizErrorNet));
        ivms4500Messages.put(1100012, getString(R.string.kUpgradeError));
        ivms4500Messages.put(1100013, getString(R.string.kPackageDownLoadError));
        ivms4500Messages.put(1100014, getString(R.string.kIsNotLAN));
        //player error
        playerMessages.put(16, getString(R.string.service_playersdk_kErrorHardDecodeNotSupportOperation));
        // A key has meaning only within its own table. Code 6 here is separate from code 6 of any
        // other type, and 5902 here is separate from the 5902 in ivms4500Messages.
        playComponentMessages.put(6, getString(R.string.kErrorRecordFull));

        // Keys here are raw HCNetSdkError codes: 2 and 13 share kNetDvrErrorOperNoPermit, 29 and
        // 91 share kNetDvrErrorNoOperation, and 1001 reuses the kErrorPlaybackNoRecording string
        // that app code 5300 has.
        hcNetMessages.put(1, getString(R.string.kNetDvrErrorPasswordError));
        hcNetMessages.put(4, getString(R.string.kNetDvrErrorChannelError));
        hcNetMessages.put(5, getString(R.string.kNetDvrErrorOverMaxLink));
        hcNetMessages.put(426, getString(R.string.kNetDvrErrorOverMaxLink));
        hcNetMessages.put(52, getString(R.string.kNetDvrErrorMaxUserNum));
        hcNetMessages.put(401, getString(R.string.kNetDvrErrorNoEnoughPri));
        hcNetMessages.put(7, getString(R.string.kNetDvrErrorNetworkConnectFail));
        hcNetMessages.put(8, getString(R.string.kNetDvrErrorNetworkSendError));
        hcNetMessages.put(9, getString(R.string.kNetDvrErrorNetworkRecvError));
        hcNetMessages.put(10, getString(R.string.kNetDvrErrorNetworkRecvTimeOut));
        hcNetMessages.put(11, getString(R.string.kNetDvrErrorNetworkErrorData));

        hcNetMessages.put(2, getString(R.string.kNetDvrErrorOperNoPermit));
        hcNetMessages.put(13, getString(R.string.kNetDvrErrorOperNoPermit));
        hcNetMessages.put(23, getString(R.string.kNetDvrErrorNoSupport));

        hcNetMessages.put(96, getString(R.string.kNetDvrErrorDdnsDevOffline));
        hcNetMessages.put(29, getString(R.string.kNetDvrErrorNoOperation));
        hcNetMessages.put(91, getString(R.string.kNetDvrErrorNoOperation));

        hcNetMessages.put(252, getString(R.string.kAlreadyActivate));
        hcNetMessages.put(153, getString(R.string.kUserAccountLocked));
        hcNetMessages.put(97, getString(R.string.kNetDvrErrorDdnsInterError));
        hcNetMessages.put(1001, getString(R.string.kErrorPlaybackNoRecording));
        //EZVIZ 错误码
        ezvizSdkMessages.put(110001, getString(R.string.kEzvizErrorParam));
        // Some of these codes reuse strings from other tables: 120017 gives kErrorDeviceExist, and
        // both 160000 and 102030 give kNetDvrErrorNoSupport, so one message can come from several
        // error types.
        ezvizSdkMessages.put(110004, getString(R.string.kUserNameOrEmailNotExist));
        ezvizSdkMessages.put(110005, getString(R.string.kEzvizErrorAppkey));
        ezvizSdkMessages.put(110006, getString(R.string.kEzvizErrorIp));
        ezvizSdkMessages.put(110007, getString(R.string.kEzvizErrorAPIMax));
        ezvizSdkMessages.put(110008, getString(R.string.kEzvizErrorCodeSign));
        ezvizSdkMessages.put(110009, getString(R.string.kEzvizErrorCodeSignParam));
        ezvizSdkMessages.put(110010, getString(R.string.kEzvizErrorCodeSignTimeOut));
        ezvizSdkMessages.put(110011, getString(R.string.kEzvizErrorCloudServe));
        ezvizSdkMessages.put(110012, getString(R.string.kEzvizErrorBindByThirdPart));
        ezvizSdkMessages.put(110013, getString(R.string.kEzvizErrorNoPermission));
        ezvizSdkMessages.put(110014, getString(R.string.kEzvizErrorAppkeyNotBind));
        ezvizSdkMessages.put(110017, getString(R.string.kEzvizErrorAppkeyNotExist));
        ezvizSdkMessages.put(110018, getString(R.string.kEzvizErrorTokenErrorWithAppKey));
        ezvizSdkMessages.put(110019, getString(R.string.kEzvizErrorPassword));
        ezvizSdkMessages.put(110021, getString(R.string.kEzvizErrorTicket));
        ezvizSdkMessages.put(110027, getString(R.string.kEzvizErrorPassFail));
        ezvizSdkMessages.put(110028, getString(R.string.kEzvizErrorParseCallback));
        ezvizSdkMessages.put(120001, getString(R.string.kEzvizErrorNoChannel));
        ezvizSdkMessages.put(120002, getString(R.string.kDeviceNotExist));
        ezvizSdkMessages.put(120003, getString(R.string.kEzvizErrorLowSDK));
        ezvizSdkMessages.put(120004, getString(R.string.kEzvizErrorLowSDK));
        ezvizSdkMessages.put(120005, getString(R.string.kEzvizErrorSDKSecurity));
        ezvizSdkMessages.put(120006, getString(R.string.kEzvizErrorNet));
        ezvizSdkMessages.put(400031, getString(R.string.kEzvizErrorNet));
        // 120007 and 102003 share kErrorDeviceOffline, just as 120006 and 400031 share
        // kEzvizErrorNet.
        ezvizSdkMessages.put(120007, getString(R.string.kErrorDeviceOffline));
        ezvizSdkMessages.put(102003, getString(R.string.kErrorDeviceOffline));
        ezvizSdkMessages.put(120008, getString(R.string.kEzvizErrorDeviceTimeout));
        ezvizSdkMessages.put(120009, getString(R.string.kEzvizErrorSubAccountAdd));
        ezvizSdkMessages.put(120010, getString(R.string.kEzvizErrorDeviceCode));
        ezvizSdkMessages.put(120012, getString(R.string.kEzvizErrorDeviceAdd));
        ezvizSdkMessages.put(120026, getString(R.string.kEzvizErrorNoVideo));
        ezvizSdkMessages.put(120013, getString(R.string.kDeviceHasAdded));
        ezvizSdkMessages.put(120025, getString(R.string.kEzvizErrorShare));
        ezvizSdkMessages.put(120014, getString(R.string.kEzvizErrorSerialNo));
        ezvizSdkMessages.put(120015, getString(R.string.kEzvizErrorNoSupport));
        ezvizSdkMessages.put(120016, getString(R.string.kEzvizErrorFormating));
        ezvizSdkMessages.put(120018, getString(R.string.kEzvizErrorUnOwned));
        ezvizSdkMessages.put(120019, getString(R.string.kEzvizErrorNoCloud));
        ezvizSdkMessages.put(120020, getString(R.string.kEzvizErrorOnlineAddBySelf));
        ezvizSdkMessages.put(120021, getString(R.string.kEzvizErrorOnlineUnAdded));
        ezvizSdkMessages.put(120022, getString(R.string.kEzvizErrorOnlineAdded));
        ezvizSdkMessages.put(120031, getString(R.string.kEzvizErrorFeatureCode));
        ezvizSdkMessages.put(120032, getString(R.string.kEzvizErrorChannelNoExist));
        ezvizSdkMessages.put(120201, getString(R.string.kEzvizErrorAlarmMsg));
        ezvizSdkMessages.put(120202, getString(R.string.kEzvizErrorLeaveMsg));
        ezvizSdkMessages.put(149999, getString(R.string.kEzvizErrorData));
        ezvizSdkMessages.put(150000, getString(R.string.kEzvizErrorServer));
        ezvizSdkMessages.put(400077, getString(R.string.kEzvizErrorMultipleTalkAtSameTime));
        ezvizSdkMessages.put(380121, getString(R.string.kEzvizErrorCameraOffline));

        // 110002 and 400902 both give kErrorAccessTokenError, the same string that the stream
        // table gives to 25406.
        ezvizSdkMessages.put(110002, getString(R.string.kErrorAccessTokenError));
        ezvizSdkMessages.put(110003, getString(R.string.kEzvizErrorTokenTimeout));
        ezvizSdkMessages.put(110029, getString(R.string.kEzvizErrorFrequentRequest));
        ezvizSdkMessages.put(120017, getString(R.string.kErrorDeviceExist));
        ezvizSdkMessages.put(120023, getString(R.string.kEzvizErrorOfflineUnAdded));
        ezvizSdkMessages.put(120024, getString(R.string.kEzvizErrorOfflineAdded));
        ezvizSdkMessages.put(120029, getString(R.string.kEzvizErrorOfflineAddBySelf));
        ezvizSdkMessages.put(400902, getString(R.string.kErrorAccessTokenError));
        ezvizSdkMessages.put(160000, getString(R.string.kNetDvrErrorNoSupport));
        ezvizSdkMessages.put(160001, getString(R.string.kEzvizErrorPtzNoPermission));
        ezvizSdkMessages.put(160002, getString(R.string.kEzvizErrorUpperLimit));
        ezvizSdkMessages.put(160003, getString(R.string.kEzvizErrorFloorLimit));
        ezvizSdkMessages.put(160004, getString(R.string.kEzvizErrorLeftLimit));
        ezvizSdkMessages.put(160005, getString(R.string.kEzvizErrorRightLimit));
        ezvizSdkMessages.put(160006, getString(R.string.kEzvizErrorPtzFail));
        ezvizSdkMessages.put(160009, getString(R.string.kEzvizErrorPtzResetting));
        ezvizSdkMessages.put(160020, getString(R.string.kEzvizErrorPtzCommodNotSupport));
        ezvizSdkMessages.put(106002, getString(R.string.kEzvizErrorCloseTerminalToRetry));
        ezvizSdkMessages.put(102030, getString(R.string.kNetDvrErrorNoSupport));


        //Stream error
        ezvizStreamMessages.put(25406, getString(R.string.kErrorAccessTokenError));
        // Stream codes form their own key space: 25410 gives kNetDvrErrorOverMaxLink while 25546
        // gives kStreamErrorOverMaxLink, and 25545 and 25600 share kEzvizErrorDeviceShareTimeOut.
        ezvizStreamMessages.put(25404, getString(R.string.kErrorDeviceOffline));
        ezvizStreamMessages.put(25546, getString(R.string.kStreamErrorOverMaxLink));
        ezvizStreamMessages.put(25454, getString(R.string.kStreamErrorSessionNotExist));
        ezvizStreamMessages.put(25410, getString(R.string.kNetDvrErrorOverMaxLink));
        ezvizStreamMessages.put(25545, getString(R.string.kEzvizErrorDeviceShareTimeOut));
        ezvizStreamMessages.put(25600, getString(R.string.kEzvizErrorDeviceShareTimeOut));
        ezvizStreamMessages.put(25451, getString(R.string.kStreamTypeNotSupport));

        // This entry is added last, after the stream entries; because SparseArray keeps its keys
        // sorted, its place in this method does not affect lookups of 6 or 5902.
        playComponentMessages.put(5902, getString(R.string.kStreamEncrptTip));

    }
}
