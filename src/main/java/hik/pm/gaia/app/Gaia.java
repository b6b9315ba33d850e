/*
 * Holds process-wide framework state and runs one-time startup. init records the application
 * context and has GaiaInitializer load the registry tables. It then turns the registered lifecycle
 * classes into the lifecycles list and calls init on each with the application.
 */
package hik.pm.gaia.app;

import android.app.Application;
import android.content.Context;

import hik.pm.gaia.log.LogcatLogger;
import hik.pm.gaia.module.init.AppInitializer;
import hik.pm.gaia.module.init.Logger;
import hik.pm.gaia.thread.GaiaThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Gaia 框架入口
 */
public class Gaia {

    // Gaia 日志处理器
    public static Logger logger;
    // 调试模式开关
    private static volatile boolean debugMode;
    // 当前 Application
    private static Context appContext;
    // 初始化完成开关
    private static volatile boolean initialized = false;
    // 使用的线程池
    private static volatile ThreadPoolExecutor executor;
    // 生命周期初始化类
    private static final List<AppInitializer> lifecycles;
    // 单例模式
    private static volatile Gaia instance = null;

    static {
        logger = new LogcatLogger("Gaia >>> ");
        executor = GaiaThreadPool.getInstance();
        lifecycles = new ArrayList<>();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static synchronized void init(Application app) {

        // init is synchronized, so concurrent callers run the startup only once and later calls
        // just log.
        if (initialized) {
            logger.info("Gaia >>> ", "Gaia 已经初始化，无需重复初始化");
            return;
        }
        appContext = app;

        logger.info("Gaia >>> ", "Gaia 初始化开始...");
        // If loadMappings throws, initialized stays false and init can be retried. initialized is
        // set before the lifecycle callbacks, so a nested init from one of them returns early.
        GaiaInitializer.loadMappings(appContext);

        // 标记为已经初始化
        initialized = true;
        logger.info("Gaia >>> ", "Gaia 初始化完成，处理onGaiaLoaded回调...");

        // 初始化所有 GaiaLifecycle
        GaiaInitializer.notifyLifecycles();
        for (AppInitializer lifecycle : lifecycles) {
            lifecycle.init(app);
        }
    }

    static void addLifecycle(AppInitializer gaiaLifecycle) {
        // contains compares with equals, so two instances of the same class are both kept unless
        // that class overrides equals.
        if (!lifecycles.contains(gaiaLifecycle)) {
            lifecycles.add(gaiaLifecycle);
        }
    }


    public static boolean isDebug() {
        return debugMode;
    }
}
