/*
 * Detects an app update by comparing the installed version name and code with the pair last saved
 * in private preferences, saving the new pair whenever they differ.
 */
package hik.pm.gaia.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import hik.pm.gaia.app.Gaia;

public class VersionChecker {
    // Returns true when the installed version differs from the last stored one, and stores the current one
    public static boolean hasVersionChanged(Context ctx) {
        // Stays true if package info can't be read, so a lookup failure counts as a change and
        // nothing is stored.
        boolean changed = true;
        PackageInfo pi = getPackageInfo2(ctx);
        if (null != pi) {
            final String curVerName = pi.versionName;
            final int curVerCode = pi.versionCode;
            SharedPreferences sp = ctx.getSharedPreferences("SP_GAIA_CACHE", Context.MODE_PRIVATE);
            String lastVerName = sp.getString("LAST_VERSION_NAME", null);
            int lastVerCode = sp.getInt("LAST_VERSION_CODE", -1);

            // Both must match; e.g. saved "1.2"/12 and installed "1.2"/13 count as changed, and a
            // first run with no saved name reports a change.
            if (curVerName.equals(lastVerName) && curVerCode == lastVerCode) {
                changed = false;
            } else {
                changed = true;
                sp.edit().putString("LAST_VERSION_NAME", curVerName).putInt("LAST_VERSION_CODE", curVerCode).apply();
            }
        }
        return changed;
    }

    public static PackageInfo getPackageInfo2(Context ctx) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            // Swallows the lookup failure and returns null.
            Gaia.logger.error("Gaia >>> ", "获取包信息失败！");
        }

        return packageInfo;
    }
}
