/*
 * Fills a caller's list with initializer classes and a caller's String-keyed map with module
 * classes.
 */
package hik.pm.gaia.module.loader;

import hik.pm.gaia.module.init.AppInitializer;

import java.util.List;
import java.util.Map;

public interface ModuleCollector {
    void collectModules(List<Class<? extends AppInitializer>> moduleClazz);

    void registerModules(Map<String, Class> moduleMap);
}
