/*
 * Installs itself as the process-wide default uncaught-exception handler and, on a crash, builds
 * one text record and writes it to a timestamped file under <crashFilePath>/<package
 * name>/crashs/. The record holds the app's version, every field declared on Build, and the stack
 * trace with its cause chain, and it is also printed to logcat. Nothing happens until init is
 * called. unInit puts the earlier handler back only if this object is still installed. After a
 * crash is handled, the process is killed.
 */
package com.altelor.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.altelor.send.other.LogBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Base directory for crash files, set by init and cleared by unInit. While it is null,
     * handleException returns false without writing anything.
     */
    public String crashFilePath;

    //编码格式
    private static final String ENCODE_TYPE = "utf-8";

    /**
     * Supplies the package name used for the crash directory and the PackageManager used to read
     * version info.
     */
    private Context context;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int SLEEP_TIME = 500;

    /**
     * Written as the tag of every saved crash record.
     */
    private static final String TAG = CrashHandler.class.getSimpleName();
    // 用来存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<>();

    // 原有的默认异常处理器
    private Thread.UncaughtExceptionHandler defaultHandler;

    // 用于格式化日期,作为日志文件名的一部分
    private SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);


    /**
     * Only stores the context. No handler is installed until init runs.
     */
    public CrashHandler(Context context) {
        this.context = context;
    }


//  ------------------------------------------------crash机制操作-------------------------------------
    private File checkFile(String path) {
        // Builds path/<package>/crashs/ one level at a time with mkdir, not mkdirs, so the parent
        // of path must already exist. Returns null for a null or empty path or when any level
        // cannot be created.
        File crashFile = null;
        if (path != null && !"".equals(path)) {
            //父目录
            File fileDir = new File(path);
            if (!fileDir.exists() && !fileDir.mkdir()) {
                return null;
            }
            String glogDir = path;
            // Adds a separator so that "/a" and "/a/" both become "/a/<package>".
            if (!glogDir.endsWith("/")) {
                glogDir += "/";
            }

            //Glog目录
            glogDir += context.getPackageName();
            File glogDirFile = new File(glogDir);
            if (!glogDirFile.exists() && !glogDirFile.mkdir()) {
                return null;
            }
            //crash目录
            String crashPath = glogDir + "/crashs/";
            File crashDirFile = new File(crashPath);
            if (!crashDirFile.exists() && !crashDirFile.mkdir()) {
                return null;
            }

            //crash文件
            String crashFileUrl = crashPath + getSingleCrashName();
            crashFile = new File(crashFileUrl);
            if (!crashFile.exists()) {
                try {
                    if (!crashFile.createNewFile()) {
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // An IOException from createNewFile is only printed, so existence is checked again
            // here to decide the result.
            return !crashFile.exists() ? null : crashFile;
        }

        return null;
    }


    /**
     * 收集设备参数信息
     *
     * @param ctx 上下文
     */
    private void collectDeviceInfo(Context ctx) {
        // Results build up in infos across calls. Keys that repeat are overwritten, not added
        // twice.
        try {
            PackageManager pm = ctx.getPackageManager();
            if (pm == null) {
                return;
            }
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the literal text "null".
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = String.valueOf(pi.versionCode);

                infos.put("VersionName", versionName);
                infos.put("VersionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("AlteLor", "Error occured when collect package information."
                    + e.getMessage());
        }
        // Reads every field declared on Build by reflection, keyed by the field's name. Any field
        // whose read or toString throws is logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AlteLor", "Error occured when collect crash information."
                        + e.getMessage());
            }
        }
    }

    //简单的crash文件名
    private String getSingleCrashName() {
        // Gives names such as crash_<yyyyMMddHHmmssSSS>.crash. Two crashes in the same millisecond
        // get the same name, and the second write replaces the first.
        long timestamp = System.currentTimeMillis();
        Date now = new Date(timestamp);
        return "crash_" + df.format(now) + ".crash";
    }

    /**
     * 自定义错误处理,收集设备信息并将错误信息写入文件.
     *
     * @param ex 异常
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        // Device info is gathered only when there is both an exception and a target directory.
        if (ex != null && crashFilePath != null) {
            collectDeviceInfo(context);
        } else {
            return false;
        }
        saveCrashInfo2File(ex);
        return true;
    }

    /**
     * 拼接设备属性和异常堆栈,输出到logcat并返回.
     */
    private String logCrash(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        if (infos != null) {
            // HashMap iteration gives the key=value lines in no fixed order.
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue())
                        .append('\n');
            }
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable throwable = ex.getCause();
        // printStackTrace already prints the "Caused by" chain, so each cause also appears again
        // here as its own full trace.
        while (throwable != null) {
            throwable.printStackTrace(printWriter);
            throwable = throwable.getCause();
        }
        // Closing flushes the PrintWriter so writer.toString holds the whole text.
        printWriter.close();
        sb.append(writer.toString());
        Log.e("AlteLor", sb.toString());
        return sb.toString();
    }

    /**
     * 保存错误信息到文件中.
     */
    private void saveCrashInfo2File(Throwable ex) {

        LogBean mLogBean = new LogBean();

        //log信息
        mLogBean.level = 6;
        mLogBean.tag = TAG;
        mLogBean.msg = logCrash(ex);

        long timestamp = System.currentTimeMillis();
        Date now = new Date(timestamp);
        // Uses the same formatter as the file name, so the record's time and the name's timestamp
        // share a format.
        mLogBean.timeStr = df.format(now);

        //log位置
        StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
        // Picks a frame at a fixed depth of the current thread's stack. It names a point inside
        // this handler's call chain, not where the exception was thrown.
        StackTraceElement log = stackTrace[2];
        mLogBean.className = log.getClassName();
        mLogBean.func = log.getMethodName();
        mLogBean.line = log.getLineNumber();

        FileOutputStream fos = null;
        try {
            File glogTmpFile = checkFile(crashFilePath);
            // When the directory or file cannot be created, the record is dropped silently and
            // handleException still reports success.
            if (glogTmpFile == null) {
                return;
            }
            // Opened without append, so an existing file with the same name is replaced.
            fos = new FileOutputStream(glogTmpFile);
            fos.write(mLogBean.toString().getBytes(ENCODE_TYPE));
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AlteLor", "saveCatchInfo2File() an error occured while writing file... "
                    + "Exception:e = " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 必需初始化
     * 初始化
     *
     * @param crashFilePath crash文件存放路径
     */
    public void init(String crashFilePath) {
        // The previous default is captured before it is replaced, so it can be chained to and
        // restored later.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.crashFilePath = crashFilePath;
    }

    /**
     * 取消初始化
     */
    public void unInit() {
        // If this object is still the default handler, the earlier one is put back. Otherwise,
        // with both fields null, uncaughtException goes straight to killProcess.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        // Clearing crashFilePath makes any later call to handleException return false.
        this.defaultHandler = null;
        this.crashFilePath = null;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //有默认处理器且未能处理该异常时,交给默认处理器
        if (defaultHandler != null && !handleException(ex)) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            //否则由我们自己结束程序
            try {
                // A RuntimeException from killProcess is only printed, and the method then
                // returns.
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
