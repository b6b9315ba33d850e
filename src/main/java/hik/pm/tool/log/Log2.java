/*
 * Gates android.util.Log output by one static minimum priority. Every public method funnels into
 * print with a fixed priority: DEBUG for d, debug and log, then INFO, WARN or ERROR. setLogLevel
 * changes the threshold for all callers at once.
 */
package hik.pm.tool.log;

import android.util.Log;

/**
 * Static log of the hik.pm components; a message is written when its priority (android.util.Log
 * levels) reaches the level set with setLogLevel.
 */
public class Log2 {
    /**
     * Starts at VERBOSE, the lowest Log priority, so everything passes until setLogLevel is
     * called.
     */
    private static int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static void print(int priority, String tag, Object message, Throwable t) {
        // Priorities rise from VERBOSE 2 to ERROR 6; with the level set to Log.WARN (5), info (4)
        // is dropped and warn and error print.
        if (priority < logLevel) {
            return;
        }
        String text = String.valueOf(message);
        if (t != null) {
            // Log.getStackTraceString is appended after a newline so the trace follows the message
            // in one log entry.
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, text);
    }

    public static void d(String tag, Object message) {
        print(Log.DEBUG, tag, message, null);
    }

    public static void debug(String tag, Object message) {
        print(Log.DEBUG, tag, message, null);
    }

    public static void log(String tag, Object message) {
        print(Log.DEBUG, tag, message, null);
    }

    public static void info(String tag, Object message) {
        print(Log.INFO, tag, message, null);
    }

    public static void warn(String tag, Object message) {
        print(Log.WARN, tag, message, null);
    }

    public static void error(String tag, Object message) {
        print(Log.ERROR, tag, message, null);
    }

    /**
     * This overload is chosen only when the second argument is a Throwable, and it always logs
     * under the tag "Log2".
     */
    public static void error(String message, Throwable t) {
        print(Log.ERROR, "Log2", message, t);
    }
}
