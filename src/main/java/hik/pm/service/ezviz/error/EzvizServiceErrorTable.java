/*
 * Maps three small Ezviz service-layer codes to message strings in a lazily built singleton. The
 * messages are resolved through getString once, when the table is constructed, and getErrorTable
 * returns that same live SparseArray.
 */
package hik.pm.service.ezviz.error;

import android.util.SparseArray;

import hik.pm.gaia.error.base.ErrorCodeBase;

import static hik.pm.service.resources.Resources2.Ids.*;

public class EzvizServiceErrorTable extends ErrorCodeBase {
    private static volatile EzvizServiceErrorTable instance = null;

    @Override
    public String getErrorType() {
        return "EzvizServiceError";
    }

    /**
     * errorMessages is initialised before this body runs, so populate writes into an empty table.
     */
    private EzvizServiceErrorTable() {
        populate();
    }

    @Override
    public SparseArray<String> getErrorTable() {
        return errorMessages;
    }

    public static EzvizServiceErrorTable getInstance() {
        if (instance == null) {
            synchronized (EzvizServiceErrorTable.class) {
                if (instance == null) {
                    instance = new EzvizServiceErrorTable();
                }
            }
        }
        return instance;
    }

    private final SparseArray<String> errorMessages = new SparseArray<>();

    private void populate() {
        errorMessages.put(1, getString(service_ezviz_kStreamErrorGetStreamTimeout));
        errorMessages.put(2, getString(service_ezviz_kErrorInvalidParams));
        errorMessages.put(3, getString(service_ezviz_kErrorOperationFail));
    }
}
