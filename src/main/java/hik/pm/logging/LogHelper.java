/*
 * Routes debug, info, warn and error messages to Log2 and exposes read-only debug and SD-log
 * switches. Nothing in this class assigns debugEnabled or sdLogEnabled, so both stay false;
 * SdLogWriter checks isSdLogEnabled before each of its actions.
 */
package hik.pm.logging;

import android.util.Log;

import hik.pm.tool.log.Log2;

public class LogHelper {
    private static boolean enabled = true;
    private static boolean debugEnabled = false;
    private static boolean sdLogEnabled = false;

    public static void debug(String tag, String message) {
        Log2.debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log2.info(tag, message);
    }

    public static void warn(String tag, String message) {
        Log2.warn(tag, message);
    }

    public static void error(String tag, String message) {
        Log2.error(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log2.error(message, e);
    }

    /**
     * Logs a throwable of the Play Component.
     */
    public static void logPlayError(Throwable throwable) {
        // The enabled flag only gates the logcat copy; the Log2 error call below runs either way.
        if (enabled) {
            Log.w("4500", "Play Component", throwable);
        }

        Log2.error("Play component", throwable);
    }

    public static void setEnabled(boolean enabled) {
        LogHelper.enabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isSdLogEnabled() {
        return sdLogEnabled;
    }
}
