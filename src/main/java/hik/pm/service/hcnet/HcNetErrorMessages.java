/*
 * Builds, once per process, a lookup table from integer error codes to localized message strings
 * and exposes it through the ErrorCodeBase contract under the type name HCNetSdkError. getInstance
 * creates the single instance with double-checked locking. The private constructor fills the
 * table, so each string is fetched through getString at that moment and stored. Callers read the
 * table through getErrorTable; several codes share one message resource, and codes not put here
 * have no entry.
 */
package hik.pm.service.hcnet;

import android.util.SparseArray;

import hik.pm.gaia.error.base.ErrorCodeBase;
import hik.pm.service.resources.Resources2;

public class HcNetErrorMessages extends ErrorCodeBase {

    @Override
    public SparseArray<String> getErrorTable() {
        // Returns the live table, not a copy, so anything a caller puts or removes is seen by
        // every later caller of the singleton.
        return errorMessages;
    }

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object, including the filled table.
     */
    private volatile static HcNetErrorMessages instance = null;

    /**
     * Keys are error codes and values are the fetched strings; SparseArray keeps keys sorted, so
     * the order of the put calls below does not affect lookup.
     */
    private final SparseArray<String> errorMessages = new SparseArray<>();

    /**
     * The first null check skips locking once the instance exists; the second, inside the class
     * lock, stops two racing threads from each building and filling a table.
     */
    public static HcNetErrorMessages getInstance() {
        if (instance == null) {
            synchronized (HcNetErrorMessages.class) {
                if (instance == null) {
                    instance = new HcNetErrorMessages();
                }
            }
        }

        return instance;
    }

    private HcNetErrorMessages() {
        // Filling the table in the constructor means it is complete before getInstance hands out
        // the instance.
        populateErrors();
    }

    private void populateErrors() {
        // Each put pairs a code with the string getString returns for a resource id; putting an
        // existing key again would replace its value, and no key in this method repeats.
        errorMessages.put(1, getString(Resources2.Ids.service_hcnet_kErrorPasswordError));
        errorMessages.put(2, getString(Resources2.Ids.service_hcnet_kErrorNoEnoughPri));
        errorMessages.put(4, getString(Resources2.Ids.service_hcnet_kErrorChannelError));
        errorMessages.put(5, getString(Resources2.Ids.service_hcnet_kErrorOverMaxLink));
        errorMessages.put(7, getString(Resources2.Ids.service_hcnet_kErrorNetworkConnectFail));
        errorMessages.put(8, getString(Resources2.Ids.service_hcnet_kErrorNetworkSendError));
        errorMessages.put(9, getString(Resources2.Ids.service_hcnet_kErrorReceiveError));
        errorMessages.put(10, getString(Resources2.Ids.service_hcnet_kErrorReceiveTimeout));
        errorMessages.put(11, getString(Resources2.Ids.service_hcnet_kErrorTransferDataError));
        errorMessages.put(13, getString(Resources2.Ids.service_hcnet_kErrorOperNoPermit));
        errorMessages.put(14, getString(Resources2.Ids.service_hcnet_kErrorCommandTimeout));
        errorMessages.put(23, getString(Resources2.Ids.service_hcnet_kErrorNoSupport));
        errorMessages.put(28, getString(Resources2.Ids.service_hcnet_kErrorNoResource));
        errorMessages.put(29, getString(Resources2.Ids.service_hcnet_kErrorNoOperation));
        errorMessages.put(52, getString(Resources2.Ids.service_hcnet_kErrorMaxUserNum));
        errorMessages.put(31, getString(Resources2.Ids.service_hcnet_kErrorDvrVoiceOpened));
        // Codes 7 and 73 share the service_hcnet_kErrorNetworkConnectFail message, so a caller
        // cannot tell them apart from the text alone.
        errorMessages.put(73, getString(Resources2.Ids.service_hcnet_kErrorNetworkConnectFail));

        errorMessages.put(96, getString(Resources2.Ids.service_hcnet_kErrorDdnsDevOffline));
        errorMessages.put(97, getString(Resources2.Ids.service_hcnet_kErrorDdnsInterError));

        // 401 reuses the message of code 13, and 426 below reuses the message of code 5.
        errorMessages.put(401, getString(Resources2.Ids.service_hcnet_kErrorOperNoPermit));
        errorMessages.put(426, getString(Resources2.Ids.service_hcnet_kErrorOverMaxLink));

        errorMessages.put(250, getString(Resources2.Ids.service_hcnet_kErrorNotActivate));
        errorMessages.put(252, getString(Resources2.Ids.service_hcnet_kErrorAlreadyActivate));

        // Intercom related error codes
        errorMessages.put(1950, getString(Resources2.Ids.service_hcnet_kErrorOutdoorCommunication));
        // The intercom codes run from 1950 to 1959 with no entry for 1953, so that code finds
        // nothing in the table.
        errorMessages.put(1951, getString(Resources2.Ids.service_hcnet_kErrorRoomNoUndefined));
        errorMessages.put(1952, getString(Resources2.Ids.service_hcnet_kErrorNoCalling));
        errorMessages.put(1954, getString(Resources2.Ids.service_hcnet_kErrorIsCallingNow));
        errorMessages.put(1955, getString(Resources2.Ids.service_hcnet_kErrorLockPasswordWrong));
        errorMessages.put(1956, getString(Resources2.Ids.service_hcnet_kErrorControlLockFailed));
        errorMessages.put(1957, getString(Resources2.Ids.service_hcnet_kErrorSystemLocked));
        errorMessages.put(1958, getString(Resources2.Ids.service_hcnet_kErrorLockDeviceBusy));
        errorMessages.put(1959, getString(Resources2.Ids.service_hcnet_kErrorUnopenRemoteLockFuncation));

        // 6002 and 6003 both map to service_hcnet_kErrorEzvizTokenInvaild.
        errorMessages.put(6002, getString(Resources2.Ids.service_hcnet_kErrorEzvizTokenInvaild));
        errorMessages.put(6003, getString(Resources2.Ids.service_hcnet_kErrorEzvizTokenInvaild));
        errorMessages.put(6029, getString(Resources2.Ids.service_hcnet_kErrorAPIMax));

        errorMessages.put(7007, getString(Resources2.Ids.service_hcnet_kErrorDeviceOffline));
        errorMessages.put(7008, getString(Resources2.Ids.service_hcnet_kErrorDeviceTimeout));
        // 7002 is put after 7007 and 7008; its place in the source does not matter for a keyed
        // table.
        errorMessages.put(7002, getString(Resources2.Ids.service_hcnet_kErrorDeviceNotExist));

        errorMessages.put(7018, getString(Resources2.Ids.service_hcnet_kErrorUnOwned));

        // Alarm host error codes
        errorMessages.put(1201, getString(Resources2.Ids.service_hcnet_kErrorSearchingModule));
        // The alarm host codes cover 1201 to 1225 with no entry for 1224.
        errorMessages.put(1202, getString(Resources2.Ids.service_hcnet_kErrorRegistingModule));
        errorMessages.put(1203, getString(Resources2.Ids.service_hcnet_kErrorGettingZones));
        errorMessages.put(1204, getString(Resources2.Ids.service_hcnet_kErrorGettingTriggers));
        errorMessages.put(1205, getString(Resources2.Ids.service_hcnet_kErrorArmedStatus));
        errorMessages.put(1206, getString(Resources2.Ids.service_hcnet_kErrorProgramModeStatus));
        errorMessages.put(1207, getString(Resources2.Ids.service_hcnet_kErrorWalkTestModeStatus));
        errorMessages.put(1208, getString(Resources2.Ids.service_hcnet_kErrorBypassStatus));
        errorMessages.put(1209, getString(Resources2.Ids.service_hcnet_kErrorDisabledModuleStatus));
        errorMessages.put(1210, getString(Resources2.Ids.service_hcnet_kErrorNotSupportOperateZone));
        errorMessages.put(1211, getString(Resources2.Ids.service_hcnet_kErrorNotSupportModModuleAddr));
        errorMessages.put(1212, getString(Resources2.Ids.service_hcnet_kErrorUnregisteredModule));
        errorMessages.put(1213, getString(Resources2.Ids.service_hcnet_kErrorPublicSubSystemAssociateSelf));
        errorMessages.put(1214, getString(Resources2.Ids.service_hcnet_kErrorExceedsAssociateSubSystemNum));
        errorMessages.put(1215, getString(Resources2.Ids.service_hcnet_kErrorBeAssociatedByPublicSubSystem));
        errorMessages.put(1216, getString(Resources2.Ids.service_hcnet_kErrorZoneFaultStatus));
        errorMessages.put(1217, getString(Resources2.Ids.service_hcnet_kErrorSameEventType));
        errorMessages.put(1218, getString(Resources2.Ids.service_hcnet_kErrorZoneAlarmStatus));
        errorMessages.put(1219, getString(Resources2.Ids.service_hcnet_kErrorExpansionBusShortCircuit));
        errorMessages.put(1220, getString(Resources2.Ids.service_hcnet_kErrorPwdConflict));
        errorMessages.put(1221, getString(Resources2.Ids.service_hcnet_kErrorDetectorRegisteredByOtherZone));
        errorMessages.put(1222, getString(Resources2.Ids.service_hcnet_kErrorDetectorRegisterdByOtherPu));
        errorMessages.put(1223, getString(Resources2.Ids.service_hcnet_kErrorDetectorDisconnect));
        errorMessages.put(1225, getString(Resources2.Ids.service_hcnet_kErrorDetectorInTamper));
    }

    @Override
    public String getErrorType() {
        // Returns the same constant for the singleton, so every code in this table reports the
        // type HCNetSdkError.
        return "HCNetSdkError";
    }
}
