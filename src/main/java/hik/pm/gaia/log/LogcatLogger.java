/*
 * Writes to Android logcat: every level is dropped unless enabled is true, an empty tag falls back
 * to the shared default, and with stack traces on each message gets the thread and caller location
 * appended.
 */
package hik.pm.gaia.log;

import android.text.TextUtils;
import android.util.Log;

import hik.pm.gaia.module.init.Logger;

public class LogcatLogger implements Logger {
    /**
     * Static, so constructing any instance replaces the default tag for all instances.
     */
    private static String defaultTag = "Gaia";
    /**
     * Both flags start false, so all four methods stay silent until enabled becomes true.
     */
    private static boolean enabled = false;
    private static boolean stackTraceEnabled = false;

    public LogcatLogger(String defaultTag) {
        LogcatLogger.defaultTag = defaultTag;
    }

    // Index 3 skips this method, appendStackInfo and the logging method to reach the caller
    private static String getCallerInfo() {
        // The depth relies on each logging method calling appendStackInfo directly; adding a
        // wrapper in between shifts which frame is reported.
        StackTraceElement caller = new Exception().getStackTrace()[3];
        StringBuilder sb = new StringBuilder();
        sb.append("  [ThreadId = ").append(Thread.currentThread().getId());
        sb.append(", ThreadName = ").append(Thread.currentThread().getName()).append("]");
        sb.append("\n\tat ").append(caller.getClassName()).append(".").append(caller.getMethodName());
        // The file name may be null and the line number negative when debug info is absent from
        // the class.
        sb.append("(").append(caller.getFileName()).append(":").append(caller.getLineNumber()).append(")");
        return sb.toString();
    }

    private String resolveTag(String tag) {
        return TextUtils.isEmpty(tag) ? defaultTag : tag;
    }

    private String appendStackInfo(String message) {
        return stackTraceEnabled ? message + getCallerInfo() : message;
    }

    @Override
    public void debug(String tag, String message) {
        if (enabled) {
            Log.d(resolveTag(tag), appendStackInfo(message));
        }
    }

    @Override
    public void info(String tag, String message) {
        if (enabled) {
            Log.i(resolveTag(tag), appendStackInfo(message));
        }
    }

    @Override
    public void warn(String tag, String message) {
        if (enabled) {
            Log.w(resolveTag(tag), appendStackInfo(message));
        }
    }

    @Override
    public void error(String tag, String message) {
        if (enabled) {
            Log.e(resolveTag(tag), appendStackInfo(message));
        }
    }

}
