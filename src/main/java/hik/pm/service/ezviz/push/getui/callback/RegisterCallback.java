/*
 * Reports the outcome of a registration request: a parsed RegisterPushJson on success, or a
 * message string on failure.
 */
package hik.pm.service.ezviz.push.getui.callback;

import hik.pm.service.ezviz.push.getui.model.entity.RegisterPushJson;

public interface RegisterCallback {
    void onSuccess(RegisterPushJson json);

    void onFailure(String s);
}
