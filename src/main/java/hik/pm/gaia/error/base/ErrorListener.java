/*
 * Callback that ErrorDispatcher invokes with the registered pair matching a recorded error.
 */
package hik.pm.gaia.error.base;

public interface ErrorListener {
    void onError(ErrorPair pair);
}
