package com.altelor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.altelor.crash.CrashHandler;
import com.altelor.send.FileUtils;
import com.altelor.send.SendLogCallback;
import com.altelor.send.UploadServer;
import com.altelor.util.ToolUtils;
import com.altelor.xlog.Log;
import com.altelor.xlog.Xlog;

import java.io.File;

/**
 * 需要调用{@link GLog#init(Context, String)} 和 {@link GLog#initWriteLogger(String, boolean)} 初始化.
 * 本地日志将在logPath填入的路径下按包名创建日志目录<br/>
 * 若要使用本地缓存加密请调用{@link #setSecretKey(String)}<br/>
 * 当单个日志文件上级一定大小请调用{@link #setMaxFileSize(long)} 默认最大10M<br/>
 * 设置日志等级请调用{@link #setLogLevel(int)}<br/>
 * 请尽量在terminate中注销掉内部所有单例<br/>
 */
public final class GLog {
    /**
     * 10 * 1024 * 1024 bytes. This is the upper bound and the fallback value in setMaxFileSize.
     */
    private final static long MAX_FILE_SIZE = 10485760;//日志文件最大为10 M

    private static final String TAG = "GLogConfig";

    static {
        // Runs once, when the class is first used; a missing library throws UnsatisfiedLinkError
        // here, before any method can run.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("altelor");
        System.loadLibrary("marsxlogC");
    }

    private boolean isInit;//内部是否初始化
    private boolean enableLogcat;//是否开启Logcat日志
    private boolean appenderModeBoolean = false;//是否同步写入日志
    /**
     * 是否初始化{@link #initWriteLogger(String, boolean)}
     */
    private boolean isInitWrite;

    private int mLogLevel = 0;//当前日志等级

    private InnerGLog mInnerGLog;//内部调用类

    private Context mContext;//上下文

    private String logFilePath;//日志路径

    private boolean isInitCrash;//是否已开启crash监控
    private CrashHandler mCrashHandler = null;//内部异常日志

    /**
     * The holder class is initialised on first call, so the instance is created lazily and only
     * once.
     */
    public static GLog getInstance() {
        return singletonHolder.mInstance;
    }

    /**
     * error
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * fatal
     */
    public static void f(String tag, String msg) {
        Log.f(tag, msg);
    }


    /**
     * info
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }


    /**
     * debug
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }


    /**
     * verbose
     */
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }


    /**
     * warn
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    private GLog() {

    }

    /**
     * @param enable true is open logcat, false is close logcat;
     */
    public void enableConsoleLogger(boolean enable) {
        // Each call installs a fresh Xlog as the log implementation; the flag is stored so
        // initWriteLogger can re-apply it.
        Log.setLogImp(new Xlog());
        Xlog.setConsoleLogOpen(enable);//设置控制台输出开关
        this.enableLogcat = enable;
    }

    /**
     * 必需先调用{@link GLog#init(Context, String)}或者{@link GLog#init(Context, String, long)}
     */
    public void flushCurrentLogFile() {
        // Passes the same sync/async flag that was given to appenderOpen.
        Log.appenderFlush(appenderModeBoolean);
    }


    /**
     * init everything
     *
     * @return 400 init ok
     * 401 context null
     * 402 logPath null
     * 403 external sdcard is not exist
     */
    public int init(Context context, String logPath) {
        // A repeated call returns 400 without looking at its arguments, so a second context or
        // path is ignored. Checks run in this order: 401, then 403, then 402.
        if (isInit) return 400;
        //check context
        if (context == null) {
            return 401;
        }
        // check file status
        if (!ExistSDCard()) {
            return 403;
        }
        // check log path
        if (TextUtils.isEmpty(logPath)) {
            return 402;
        }
        // State is stored only after every check passes, so a failed call stores nothing.
        mContext = context;
        logFilePath = logPath;
        // inner init
        mInnerGLog = new InnerGLog();
        mInnerGLog.init(mContext);
        //set max local file size
        setMaxFileSize(MAX_FILE_SIZE);
        isInit = true;
        return 400;
    }


    /**
     * 初始化GXLog
     *
     * @param context 上下文
     * @param liveTime 最大存活时间 1-240 小时
     * @return 400 init ok
     * 401 context null
     * 402 logPath null
     * 403 external sdcard is not exist
     * 404 liveTime out of range
     */
    public int init(Context context, String logPath, long liveTime) {
        if (isInit) return 400;
        //check context
        if (context == null) {
            return 401;
        }
        // check file status
        if (!ExistSDCard()) {
            return 403;
        }
        // check log path
        if (TextUtils.isEmpty(logPath)) {
            return 402;
        }
        //check livetime
        if (setKMaxLogLiveTime(liveTime) == 404) return 404;

        mContext = context;
        logFilePath = logPath;
        // inner init
        mInnerGLog = new InnerGLog();
        mInnerGLog.init(mContext);
        //set max local file size
        setMaxFileSize(MAX_FILE_SIZE);

        isInit = true;
        return 400;

    }


    /**
     * @param logMode 日志写入模式。false：异步 true：同步
     * @return 400 init write logger config ok
     * 401 context null
     * 402 logPath is null
     */
    public int initWriteLogger(String loggerName, boolean logMode) {
        // mContext and logFilePath are set only by init, so calling this first returns 401.
        if (isInitWrite) return 400;
        //check context
        if (mContext == null) {
            return 401;
        }

        // check log path
        if (TextUtils.isEmpty(logFilePath)) {
            return 402;
        }

        String logName = loggerName;

        if (TextUtils.isEmpty(loggerName)) {
            // A null or empty name falls back to "log".
            logName = "log";
        }

        // The cache goes in app-internal storage, and the logs go to <logPath>/<package>/logs,
        // beside the crashs directory.
        cachePath = mContext.getFilesDir() + "/Glog";
        appenderModeBoolean = logMode;

        if (logMode) {
            // The second argument is 1 for sync mode and 0 for async, mirroring logMode.
            Xlog.appenderOpen(0, 1, cachePath, logFilePath + File.separator + mContext.getPackageName() + File.separator + "logs", logName,
                    "60976bffe2f0115965fe018cd8af8aa6a9e791d40e422c17ce4c920b811e645c9bd91626e5a89cbdf8ab524367f67ec429599adc3fa842311ff10b23b835916f");
        } else {
            Xlog.appenderOpen(0, 0, cachePath, logFilePath + File.separator + mContext.getPackageName() + File.separator + "logs", logName,
                    "60976bffe2f0115965fe018cd8af8aa6a9e791d40e422c17ce4c920b811e645c9bd91626e5a89cbdf8ab524367f67ec429599adc3fa842311ff10b23b835916f");
        }

        Log.setLogImp(new Xlog());//设置日志实现为Xlog

        // Re-applies the console setting, which may have been chosen before the appender existed.
        Xlog.setConsoleLogOpen(enableLogcat);//按设置开关控制台输出
        isInitWrite = true;
        return 400;
    }

    /**
     * 开启crash监控<br/>
     *
     * @return 400 init crash monitor ok
     * 401 context null
     * 402 logPath is null
     */
    public int startCrashMonitoring() {
        if (isInitCrash) return 400;
        //check context
        if (mContext == null) {
            return 401;
        }

        // check log path
        if (TextUtils.isEmpty(logFilePath))
            return 402;

        //java crash handler
        mCrashHandler = new CrashHandler(mContext);
        // Java crash files go to <logPath>/<package>/crashs/, the same directory used for native
        // crashes and checked by isAppExistNewCrash.
        mCrashHandler.init(logFilePath);

        //cpp crash handler
        String cppCrashDir = logFilePath + File.separator + mContext.getPackageName() + File.separator + "crashs";
        File cppCrashFile = new File(cppCrashDir);
        // A failed mkdirs is only logged; native crash capture is still switched on.
        if (!cppCrashFile.exists()) {
            if (!cppCrashFile.mkdirs()) {
                Log.d(TAG, "startCrashMonitoring file.mkdirs() is false");
            }
        }

        Xlog.openCppCrush(true, cppCrashDir, mContext.getPackageName());
        isInitCrash = true;
        return 400;
    }

    /**
     * 设置日志等级,超出0-5时设为6
     */
    public void setLogLevel(int logLevel) {
        // Any value outside 0..5, for example -1 or 9, becomes 6.
        if (logLevel >= 0 && logLevel <= 5) {
            mLogLevel = logLevel;
        } else {
            mLogLevel = 6;
        }
        Log.setLevel(mLogLevel, true);
    }

    /**
     * APP上报服务器时的秘钥
     *
     * @param secretKey 第三方APP秘钥串
     */
    public void setSecretKey(String secretKey) {
        // Before init this does nothing, and the key is not kept for later.
        if (null != mInnerGLog) {
            mInnerGLog.setSecretKey(secretKey);
        }
    }

    /**
     * 单项设置每个单独文件的大小
     */
    public void setMaxFileSize(long fileSize) {
        // Zero, negative or too-large sizes fall back to the maximum; 20 M becomes 10 M.
        if (fileSize > 0 && fileSize <= MAX_FILE_SIZE) {
            Xlog.setMaxFileSize(fileSize);
        } else {
            Xlog.setMaxFileSize(MAX_FILE_SIZE);
        }
    }

    /**
     * 上传APP日志
     */
    public void uploadLogFiles(String serviceUrl, SendLogCallback callback) {
        // Flushing first puts buffered entries into files before they are uploaded. Crash upload
        // does not flush.
        Log.appenderFlush(appenderModeBoolean);
        if (null != mInnerGLog) {
            mInnerGLog.uploadAppLog(serviceUrl, callback);
        }
    }

    /**
     * 上传APP crash
     */
    public void upLoadCrashReport(String serviceUrl, SendLogCallback callback) {
        if (null != mInnerGLog) {
            mInnerGLog.uploadAppCrash(serviceUrl, callback);
        }
    }

    /**
     * 判断是否已经产生过crash了<br/>
     * 请尽量在子线程中使用,尽量避免在容易ANR的主线程中
     */
    public boolean isAppExistNewCrash() {
        if (null == mInnerGLog) return false;
        if (null == mContext) return false;
        if (TextUtils.isEmpty(logFilePath)) return false;

        String path = logFilePath;
        // Builds <logPath>/<package>/crashs/; "/sdcard/x" becomes "/sdcard/x/com.app/crashs/".
        if (!path.endsWith("/")) {
            path += "/";
        }
        path += mContext.getPackageName();
        String basePath = path + "/";
        String powerStatus = "crashs/";
        basePath += powerStatus;
        File file = new File(basePath);
        if (file.exists() && file.length() != 0) {
            File[] JavaCrashFile = file.listFiles();
            // True whenever any entry exists, whether Java or native, and whether or not it was
            // already uploaded.
            if (JavaCrashFile != null && JavaCrashFile.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除所有日志文件<br/>
     * 会先调用{@link #terminate()}
     */
    public boolean removeAllLogFiles() {
        // Closes the appender and crash capture before deleting, so no files are still open.
        terminate();//删除所有文件时，先将进程中的log注销掉
        // With no path configured there is nothing to delete, and this counts as success.
        if (ToolUtils.isEmptyCharSequence(logFilePath)) return true;
        File logPathFile = new File(logFilePath);
        if (!logPathFile.exists()) return true;
        // Deletes the whole logPath tree, not only this package's directory.
        return FileUtils.deleteDir(logPathFile);
    }

    /**
     * 停止日志
     * 注销所有日志C++单例
     */
    public void terminate() {
        // Each part is torn down only if it was started, and its flag is cleared so it can be
        // started again. isInit stays true, so init keeps returning 400.
        if (isInitWrite) {
            Log.appenderFlush(appenderModeBoolean);
            Log.appenderClose();
            isInitWrite = false;
        }

        if (isInitCrash) {
            if (mCrashHandler != null) {
                mCrashHandler.unInit();
            }
            if (mContext != null) {
                Xlog.openCppCrush(false, logFilePath, mContext.getPackageName());
            }
            isInitCrash = false;
        }
        // Also installs a new Xlog implementation, with console output off.
        enableConsoleLogger(false);
    }


    /**
     * 判断是否存在sd卡
     *
     * @return 外部存储已挂载返回true，否则返回false
     */
    private boolean ExistSDCard() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 单例持有类
     */
    private static class singletonHolder {
        public static GLog mInstance = new GLog();
    }

    /**
     * APP log和crash上报服务器类
     */
    class InnerGLog {
        public UploadServer mUploadServer = null;
        // Crashes upload through their own server, so a log upload beside one keeps its own zip
        // list, callback and folder.
        private UploadServer mCrashUploadServer = null;

        private void init(Context mContext) {
            mUploadServer = new UploadServer(mContext);
            mCrashUploadServer = new UploadServer(mContext);
        }

        /**
         * APP上报服务器时的秘钥
         *
         * @param secretKey 第三方APP秘钥串
         */
        public void setSecretKey(String secretKey) {
            if (null != mUploadServer) {
                mUploadServer.setSecretKey(secretKey);
            }
        }

        //上传APP crash
        public void uploadAppCrash(String serviceUrl, SendLogCallback callback) {
            // Both uploads pass the root logPath; the last flag selects crashes (false) or app
            // logs (true).
            if (null != mCrashUploadServer) {
                //上传存储在日志目录中的APP crash
                mCrashUploadServer.uploadAppLog(serviceUrl, callback,
                        logFilePath,
                        false);
            }
        }

        //上传APP日志
        public void uploadAppLog(String serviceUrl, SendLogCallback callback) {
            if (null != mUploadServer) {
                //上传存储在日志目录中的APP日志
                mUploadServer.uploadAppLog(serviceUrl, callback,
                        logFilePath,
                        true);
            }
        }
    }

    private String cachePath = null;//日志缓存目录

    private int setKMaxLogLiveTime(long liveTime) {
        if (liveTime > 0 && liveTime <= 240) {
            // Hours are converted to seconds: 1 becomes 3600, and 240 becomes 864000.
            Xlog.setKMaxLogLiveTime(liveTime * 60 * 60);
            return 400;
        }
        return 404;
    }

}
