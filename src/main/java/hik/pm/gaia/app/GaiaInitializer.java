/*
 * Fills GaiaRegistry at startup, then turns its lifecycle classes into Gaia lifecycle instances.
 * loadMappings gets a set of class names, either by scanning the package on debug or version
 * change or from a SharedPreferences cache. It instantiates each matching name as a
 * ModuleCollector and lets it add API and lifecycle entries. notifyLifecycles must run afterwards
 * so the collected classes are present.
 */
package hik.pm.gaia.app;

import android.content.Context;
import android.content.SharedPreferences;

import hik.pm.gaia.exception.GaiaException;
import hik.pm.gaia.log.ClassScanner;
import hik.pm.gaia.log.VersionChecker;
import hik.pm.gaia.module.init.AppInitializer;
import hik.pm.gaia.module.loader.ModuleCollector;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Gaia 初始化工具类
 *
 * 通过生成的类文件，实现 Gaia 的自动加载.
 */
class GaiaInitializer {

    private static Context context;

    /**
     * 实例化并注册所有 GaiaLifecycle 监听
     */
    @SuppressWarnings("unchecked")
    static synchronized void notifyLifecycles() {
        for (Class<? extends AppInitializer> cls : GaiaRegistry.lifecycleClasses) {
            try {
                // Each class needs an accessible no-argument constructor; a failure is logged and
                // the loop continues with the next class.
                Gaia.addLifecycle(cls.newInstance());
                Gaia.logger.info("Gaia >>> ", "GaiaLifecycle 监听注册完成 >>> " + cls.getName());
            } catch (Exception e) {
                Gaia.logger.error("Gaia >>> ", "GaiaLifecycle 监听注册失败 >>> " + cls.getName() + "\n" + e.getMessage());
            }
        }
    }

    /**
     * 初始化 Gaia 加载流程，主要处理 Api 映射与 GaiaLifecycle 注册。
     */
    static synchronized void loadMappings(Context context) {

        // Stored statically so the scan and preference reads below use the same context.
        GaiaInitializer.context = context;

        try {
            long time = System.currentTimeMillis();

            Set<String> managerSet;

            // 调试模式或新安装时重新扫描
            if (Gaia.isDebug() || VersionChecker.hasVersionChanged(context)) {

                Gaia.logger.info("Gaia >>> ", "调试模式或新安装，重建映射表");

                // 扫描 apk 中该包名下的类
                managerSet = ClassScanner.scanClasses(GaiaInitializer.context, "hik.pm.frame.gaia.generate");

                // An empty scan is not written, so the cache keeps whatever set was stored before.
                if (!managerSet.isEmpty()) {
                    SharedPreferences preferences = GaiaInitializer.context.getSharedPreferences("SP_GAIA_CACHE", Context.MODE_PRIVATE);
                    // 存储映射记录
                    preferences.edit().putStringSet("GAIA_MAP", managerSet).apply();
                }

            } else {

                Gaia.logger.info("Gaia >>> ", "从缓存中加载映射表");

                SharedPreferences preferences = GaiaInitializer.context.getSharedPreferences("SP_GAIA_CACHE", Context.MODE_PRIVATE);
                // Copied into a new set because the set returned by getStringSet must not be
                // modified. If nothing was cached, the default empty set yields no collectors.
                managerSet = new HashSet<>(preferences.getStringSet("GAIA_MAP", (Set<String>) new HashSet<String>()));
            }

            long enterTime = System.currentTimeMillis();
            Gaia.logger.info("Gaia >>> ", "映射表加载完成，表大小 = " + managerSet.size() + "，耗时 = " + (enterTime - time) + "ms");

            time = System.currentTimeMillis();

            // 实例化生成类，注册映射信息
            for (String e : managerSet) {
                // Only names with this prefix are treated as collectors, and other classes found
                // in the package are skipped.
                if (e.startsWith("hik.pm.frame.gaia.generate.Gaia$$Generate")) {
                    // Class.forName, newInstance or the cast can throw. Any such exception stops
                    // the remaining collectors and is rethrown below as GaiaException.
                    ModuleCollector moduleCollector = (ModuleCollector) (Class.forName(e).newInstance());
                    moduleCollector.registerModules(GaiaRegistry.apiClassMap);
                    moduleCollector.collectModules(GaiaRegistry.lifecycleClasses);
                }
            }

            time = System.currentTimeMillis() - time;
            Gaia.logger.info("Gaia >>> ", "组件映射信息初始化，耗时 = " + time + "ms");

            // An empty table is only logged, and loading is not treated as failed.
            if (GaiaRegistry.apiClassMap.size() == 0) {
                Gaia.logger.warn("Gaia >>> ", "未找到 Api 映射文件，请检查配置项是否正确！");
            }

            if (GaiaRegistry.lifecycleClasses.size() == 0) {
                Gaia.logger.info("Gaia >>> ", "未找到 GaiaLifecycle 映射文件。");
            }

            if (Gaia.isDebug()) {
                Gaia.logger.debug("Gaia >>> ", String.format(Locale.getDefault(), "Gaia 初始化完成, Api[%d], GaiaLifecycle[%d]", GaiaRegistry.apiClassMap.size(), GaiaRegistry.lifecycleClasses.size()));
            }

        } catch (Exception e) {
            throw new GaiaException("Gaia >>> Gaia 初始化异常! [" + e.getMessage() + "]");
        }
    }
}
