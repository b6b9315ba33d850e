/*
 * Appends timestamped lines to text files under app_log on external storage, and acts only while
 * LogHelper.isSdLogEnabled is true. write opens a file lazily and starts a new one once the
 * current file reaches 2 MiB. createLogFile first calls close, which closes the writer and cancels
 * the idle timer, then opens a fresh file and schedules a fresh timer. That timer closes the file
 * after more than a minute without writes, and the next write opens a new file. File operations
 * are synchronized on the single instance, so the timer thread and callers take turns.
 */
package hik.pm.logging;

import android.os.Environment;
import android.os.SystemClock;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SdLogWriter {

    private static volatile SdLogWriter instance = null;

    public static SdLogWriter getInstance() {
        if (instance == null) {
            synchronized (SdLogWriter.class) {
                if (instance == null) {
                    instance = new SdLogWriter();
                }
            }
        }
        return instance;
    }

    private SdLogWriter() {
    }

    /**
     * Static counter appended to each file name, so two files created in the same second still get
     * different names.
     */
    private static int fileIndex = 0;

    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.SIMPLIFIED_CHINESE);
    private SimpleDateFormat lineFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss:SSS]", Locale.SIMPLIFIED_CHINESE);

    private BufferedWriter writer;
    private File logFile;
    private Timer flushTimer;
    private TimerTask flushTask;
    private volatile long lastWriteTime = SystemClock.elapsedRealtime();

    private boolean makeDirs(String dirPath) {
        File folder = new File(dirPath);
        return folder.exists() ? true : folder.mkdirs();
    }

    private synchronized boolean createLogFile() {
        if (!LogHelper.isSdLogEnabled()) {
            return false;
        }
        close();

        try {
            String mSDPath = Environment.getExternalStorageDirectory().getPath() + "/app_log/";
            logFile = new File(mSDPath, generateFileName());
            // Only the directory is created here; FileWriter in append mode creates the file
            // itself.
            if (!logFile.exists()) {
                boolean ret = makeDirs(mSDPath);
                if (!ret) {
                    return false;
                }
            }
            writer = new BufferedWriter(new FileWriter(logFile, true));
            // close above always nulls flushTimer, so this branch runs and schedules a timer for
            // every new file.
            if (flushTimer == null) {
                flushTimer = new Timer();
                // Closes the file after a minute without writes
                flushTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (SystemClock.elapsedRealtime() - lastWriteTime > 1000 * 60) {
                            close();
                        }
                    }
                };
                flushTimer.schedule(flushTask, 0, 1000 * 60);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        LogHelper.debug("CustomLogWriterToSD", "创建文件成功，并开始写入...");
        return true;
    }

    private synchronized String generateFileName() {
        // With fileIndex at 0 the name is the timestamp followed by _APP_LOG_0.txt; the next file
        // gets _APP_LOG_1.txt.
        return fileNameFormat.format(new Date()) + "_APP_LOG_" + (fileIndex++) + ".txt";
    }

    public synchronized void write(String str) {
        if (!LogHelper.isSdLogEnabled()) {
            return;
        }
        // The limit is 2 × 1024 × 1024 = 2,097,152 bytes; the size is checked before writing, so a
        // file can pass this limit by its last line.
        if ((logFile == null || writer == null || logFile.length() >= 1024 * 1024 * 2)
                && !createLogFile()) {
            return;
        }
        try {
            writer.write(lineFormat.format(new Date()) + str);
            writer.newLine();
            writer.flush();
            LogHelper.debug("CustomLogWriterToSD", "写入成功：" + str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Updated even when the write threw, so a failing file still counts as active for the idle
        // timer.
        lastWriteTime = SystemClock.elapsedRealtime();
    }

    public synchronized void close() {
        if (!LogHelper.isSdLogEnabled()) {
            return;
        }
        try {
            if (writer != null) {
                writer.close();
                writer = null;
            }
            logFile = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (flushTimer != null) {
            flushTask.cancel();
            flushTask = null;
            flushTimer.cancel();
            flushTimer = null;
        }
        LogHelper.debug("CustomLogWriterToSD", "文件写入关闭成功...");
    }
}
