// Stand-in for the Java side of the native log writer (a renamed Tencent Mars xlog): a static facade over Xlog.
package com.altelor.xlog;

public class Log {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int LEVEL_NONE = 6;

    private static Xlog logImp;
    private static int level = LEVEL_VERBOSE;

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    /** Entries below the level are dropped; 6 drops all. */
    public static void setLevel(int level, boolean jni) {
        Log.level = level;
    }

    private static void print(int lvl, String tag, String msg) {
        if (logImp != null && lvl >= level) {
            Xlog.write(lvl, tag, msg);
        }
    }

    public static void v(String tag, String msg) { print(LEVEL_VERBOSE, tag, msg); }

    public static void d(String tag, String msg) { print(LEVEL_DEBUG, tag, msg); }

    public static void i(String tag, String msg) { print(LEVEL_INFO, tag, msg); }

    public static void w(String tag, String msg) { print(LEVEL_WARNING, tag, msg); }

    public static void e(String tag, String msg) { print(LEVEL_ERROR, tag, msg); }

    public static void f(String tag, String msg) { print(LEVEL_FATAL, tag, msg); }

    /**
     * isSync is ignored in this stub, and the flush goes to Xlog even when no writer was set; Mars
     * xlog passes isSync on to its writer.
     */
    public static void appenderFlush(boolean isSync) {
        Xlog.flush();
    }

    public static void appenderClose() {
        Xlog.close();
    }
}
