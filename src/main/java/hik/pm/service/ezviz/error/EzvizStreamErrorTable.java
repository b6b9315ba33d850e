/*
 * Maps Ezviz stream error codes to message strings in a singleton built on the first getInstance
 * call. It uses the same double-checked locking and construct-then-populate order as the SDK
 * table.
 */
package hik.pm.service.ezviz.error;

import android.util.SparseArray;

import hik.pm.gaia.error.base.ErrorCodeBase;

import static hik.pm.service.resources.Resources2.Ids.*;

public class EzvizStreamErrorTable extends ErrorCodeBase {
    /**
     * Volatile so the unlocked null check in getInstance never sees a table whose constructor has
     * not finished.
     */
    private static volatile EzvizStreamErrorTable instance = null;

    @Override
    public String getErrorType() {
        return "EzvizStreamError";
    }

    private EzvizStreamErrorTable() {
        populate();
    }

    @Override
    public SparseArray<String> getErrorTable() {
        return errorMessages;
    }

    public static EzvizStreamErrorTable getInstance() {
        if (instance == null) {
            synchronized (EzvizStreamErrorTable.class) {
                if (instance == null) {
                    instance = new EzvizStreamErrorTable();
                }
            }
        }
        return instance;
    }

    private final SparseArray<String> errorMessages = new SparseArray<>();

    private void populate() {
        // Two codes, 10077 and 30010, share the voice-opened message, and 25546 and 25410 share
        // the over-max-link one.
        errorMessages.put(10077,getString(service_ezviz_kStreamErrorDvrVoiceOpened));
        errorMessages.put(30010,getString(service_ezviz_kStreamErrorDvrVoiceOpened));

        // The SDK table also uses this device-offline message resource.
        errorMessages.put(25404,getString(service_ezviz_kErrorDeviceOffline));
        errorMessages.put(25546,getString(service_ezviz_kStreamErrorOverMaxLink));
        errorMessages.put(25454,getString(service_ezviz_kStreamErrorSessionNotExist));

        errorMessages.put(25405,getString(service_ezviz_kStreamErrorGetStreamTimeout));

        errorMessages.put(25402,getString(service_ezviz_kStreamErrorNoRecordFile));
        // 链接设备超过最大值
        errorMessages.put(25410,getString(service_ezviz_kStreamErrorOverMaxLink));
        errorMessages.put(25544,getString(service_ezviz_kStreamErrorNoVideoSource));
    }
}
