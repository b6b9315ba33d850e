/*
 * Single-method listener through which a push client identifier string is delivered.
 */
package hik.pm.service.ezviz.push.getui.callback;

public interface ClientIdCallback {
    void onClientId(String clientId);
}
