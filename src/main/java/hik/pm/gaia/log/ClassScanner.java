package hik.pm.gaia.log;

import android.content.Context;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import dalvik.system.DexFile;

/**
 * 扫描 apk 的 dex 中某包名下的类.
 */
public class ClassScanner {

    /**
     * Returns the names of the classes under the package; an empty set when the apk can't be read.
     */
    public static Set<String> scanClasses(Context context, String packageName) {
        Set<String> classNames = new HashSet<>();
        DexFile dexFile = null;
        try {
            dexFile = new DexFile(context.getApplicationInfo().sourceDir);
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                if (className.startsWith(packageName + ".")) {
                    classNames.add(className);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (dexFile != null) {
                try {
                    dexFile.close();
                } catch (Exception ignored) {
                }
            }
        }
        return classNames;
    }
}
