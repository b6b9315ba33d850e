/*
 * Single-method listener that receives one string result.
 */
package hik.pm.service.ezviz.push.getui.callback;

public interface StringCallback {
    void onResult(String result);
}
