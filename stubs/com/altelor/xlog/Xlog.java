// Stand-in for the native log writer (a renamed Tencent Mars xlog): writes plain text lines to <logDir>/<prefix>_<yyyyMMdd>[_n].xlog in Java; native crash capture is not available here.
package com.altelor.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    private static final String LEVELS = "VDIWEF";

    private static boolean consoleOpen;
    private static boolean syncMode;
    private static String logDir;
    private static String prefix;
    private static long maxFileSize = 10485760;
    private static long maxAliveSeconds = 10 * 24 * 3600;
    private static File file;
    private static Writer writer;

    public static void setConsoleLogOpen(boolean open) {
        consoleOpen = open;
    }

    public static void setMaxFileSize(long size) {
        maxFileSize = size;
    }

    public static void setKMaxLogLiveTime(long seconds) {
        maxAliveSeconds = seconds;
    }

    /** mode 1 writes each line through to the file, 0 buffers until flush. */
    public static synchronized void appenderOpen(int level, int mode, String cacheDir, String dir, String namePrefix, String pubKey) {
        // Only mode, dir and namePrefix are used here, and level, cacheDir and pubKey are ignored,
        // whereas Mars xlog keeps an mmap buffer in the cache directory and encrypts the log with
        // the public key.
        close();
        syncMode = mode == 1;
        logDir = dir;
        prefix = namePrefix;
        File[] old = new File(dir).listFiles();
        if (old != null) {
            for (File f : old) {
                if (System.currentTimeMillis() - f.lastModified() > maxAliveSeconds * 1000) {
                    f.delete();
                }
            }
        }
    }

    public static void openCppCrush(boolean open, String crashDir, String packageName) {
        // no native code runs here, so there are no native crashes to catch
    }

    static synchronized void flush() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static synchronized void close() {
        flush();
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        writer = null;
        file = null;
        logDir = null;
    }

    static synchronized void write(int level, String tag, String msg) {
        if (consoleOpen) {
            android.util.Log.println(Math.min(level + 2, android.util.Log.ASSERT), tag, String.valueOf(msg));
        }
        if (logDir == null) {
            return;
        }
        try {
            if (writer == null || file.length() >= maxFileSize) {
                openFile();
            }
            writer.write("[" + LEVELS.charAt(level) + "][" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + "][" + Thread.currentThread().getId() + "][" + tag + "] " + msg + "\n");
            if (syncMode) {
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void openFile() throws IOException {
        if (writer != null) {
            writer.close();
        }
        new File(logDir).mkdirs();
        String base = prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        file = new File(logDir, base + ".xlog");
        for (int n = 1; file.length() >= maxFileSize; n++) {
            file = new File(logDir, base + "_" + n + ".xlog");
        }
        writer = new FileWriter(file, true);
    }
}
