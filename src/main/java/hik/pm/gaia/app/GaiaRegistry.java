/*
 * Static tables shared within the package: loadMappings has each ModuleCollector fill apiClassMap
 * and lifecycleClasses, and notifyLifecycles later instantiates the lifecycle classes.
 */
package hik.pm.gaia.app;

import hik.pm.gaia.module.init.AppInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gaia 注册表，存放由生成类注册的映射信息。
 *
 * 供 Gaia 内部调用。
 */
class GaiaRegistry {

    static Map<String, Object> instanceMap = new HashMap<>();

    // Api 映射
    static Map<String, Class> apiClassMap = new HashMap<>();

    // 生命周期初始化注册
    static List<Class<? extends AppInitializer>> lifecycleClasses = new ArrayList<>();
}
