/*
 * Records errors per thread and notifies listeners: newError builds a pair, stores it as the
 * calling thread's last error, then calls each listener whose registered pairs match its type and
 * code.
 */
package hik.pm.gaia.error.base;

import android.util.Log;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErrorDispatcher {
    /**
     * Per thread, so getLastError only sees errors raised on the calling thread.
     */
    private static final ThreadLocal<ErrorPair> lastError = new ThreadLocal<ErrorPair>();
    /**
     * Maps each listener to the type and code pairs it wants to hear about.
     */
    private static final Map<ErrorListener, List<ErrorPair>> listeners = new Hashtable<>();
    private static boolean debugEnabled = true;


    public static ErrorPair getLastError() {
        ErrorPair beat = lastError.get();
        // No error recorded on this thread yet, so a fresh placeholder with code -1 is returned
        // instead of null.
        if (beat == null) {
            beat = new ErrorPair("UnknownError", -1, "未知错误");
        }
        return beat;
    }

    static ErrorPair newError(String errorType, int errorCode, String description) {
        ErrorPair beat = new ErrorPair(errorType, errorCode, description);
        recordError(beat);
        return beat;
    }

    private static void recordError(ErrorPair beat) {
        lastError.set(beat);
        notifyListeners(beat.getErrorType(), beat.getErrorCode());
    }

    // Notifies each listener that registered interest in this error type and code
    private static void notifyListeners(String errorType, int errorCode) {
        Set<ErrorListener> caredItems = listeners.keySet();
        for (ErrorListener item : caredItems) {
            List<ErrorPair> caredErrorPairs = listeners.get(item);
            for (ErrorPair w : caredErrorPairs) {
                if (w.getErrorType().equals(errorType) && w.getErrorCode() == errorCode) {
                    // Passes the listener's own registered pair, not the new one; break limits
                    // each listener to one call per error.
                    item.onError(w);
                    break;
                }
            }
        }

        if (debugEnabled) {
            Log.d("GaiaError", "notifyErrorSet: mCaredMap.size = " + caredItems.size());
        }
    }
}
