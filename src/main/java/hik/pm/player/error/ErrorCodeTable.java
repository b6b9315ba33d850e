/*
 * Supplies the player component's error type name and a table that maps numeric error codes to
 * resource message strings. The table is built once, inside a lazily created singleton.
 */
package hik.pm.player.error;

import android.util.SparseArray;

import hik.pm.gaia.error.base.ErrorCodeBase;
import hik.pm.service.resources.Resources2;

public class ErrorCodeTable extends ErrorCodeBase {
    private final static String TYPE = "PlayComponentError";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built table to
     * other threads.
     */
    private volatile static ErrorCodeTable instance = null;

    private final SparseArray<String> messages = new SparseArray<>();

    private ErrorCodeTable() {
        initMessages();
    }

    public static ErrorCodeTable getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each building a table.
        if (instance == null) {
            synchronized (ErrorCodeTable.class) {
                if (instance == null) {
                    instance = new ErrorCodeTable();
                }
            }
        }

        return instance;
    }

    private void initMessages() {
        // Only codes 3, 5, 6 and 7 are filled; any other code, such as 4, has no entry in the
        // returned table.
        messages.put(3, getString(Resources2.Ids.service_player_kErrorGetStreamTimeOut));
        messages.put(5, getString(Resources2.Ids.service_player_kErrorSdcardDisable));
        messages.put(6, getString(Resources2.Ids.service_player_kErrorRecordSpaceFull));
        messages.put(7, getString(Resources2.Ids.service_player_kErrorRecordSaveFileFailed));

    }

    @Override
    public String getErrorType() {
        return TYPE;
    }

    @Override
    public SparseArray<String> getErrorTable() {
        return messages;
    }
}
