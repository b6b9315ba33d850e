/*
 * Lazily creates one shared error-code registry that maps the four push error codes, 1 to 4, to
 * messages loaded from the service_ep_* string resources, under the type name EzvizPushError.
 * GetuiRegistration dispatches these codes when a registration reply or request fails.
 */
package hik.pm.service.ezviz.push.getui.error;

import android.util.SparseArray;

import hik.pm.gaia.error.base.ErrorCodeBase;
import hik.pm.service.ezviz.push.PushResources;

public class PushErrorCodes extends ErrorCodeBase {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance, so
     * a thread that sees it non-null also sees its filled message table.
     */
    private static volatile PushErrorCodes instance;
    public final static int ERROR_PUSH_REQUEST_PARAM_NULL = 1;
    public final static int ERROR_PUSH_SERVER = 2;
    public final static int ERROR_PUSH_REGISTER = 3;
    public final static int ERROR_PUSH_UNKOWN = 4;

    private final SparseArray<String> messages;

    private PushErrorCodes() {
        this.messages = new SparseArray<>();
        this.initMessages();
    }

    public static PushErrorCodes getInstance() {
        if (instance == null) {
            synchronized (PushErrorCodes.class) {
                if (instance == null) {
                    instance = new PushErrorCodes();
                }
            }
        }

        return instance;
    }

    private void initMessages() {
        messages.put(ERROR_PUSH_REQUEST_PARAM_NULL, this.getString(PushResources.StringRes.service_ep_request_parameters_incomplete));
        messages.put(ERROR_PUSH_SERVER, this.getString(PushResources.StringRes.service_ep_server_error));
        messages.put(ERROR_PUSH_REGISTER, this.getString(PushResources.StringRes.service_ep_register_error));
        messages.put(ERROR_PUSH_UNKOWN, this.getString(PushResources.StringRes.service_ep_unknown_error));

    }

    @Override
    public String getErrorType() {
        return "EzvizPushError";
    }

    /**
     * Returns the table object filled in the constructor itself rather than a copy, so changes
     * made through it are seen by every holder of the singleton.
     */
    @Override
    public SparseArray<String> getErrorTable() { return this.messages; }
}
