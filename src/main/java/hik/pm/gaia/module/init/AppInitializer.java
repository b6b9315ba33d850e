/*
 * Hook a module implements to run its setup with the Application instance.
 */
package hik.pm.gaia.module.init;

import android.app.Application;

public interface AppInitializer {
    void init(Application application);
}
