/*
 * Decides whether the calling process is the app's main process. It scans the running app
 * processes for the entry whose pid is this process's pid, and returns true only when that entry's
 * name equals the package name. It logs a debug line either way.
 */
package com.talbemex.hyuvms.util;

import android.app.ActivityManager;
import android.content.Context;

import hik.pm.tool.log.Log2;

import java.util.List;

public class ProcessUtils {
    public static boolean isMainProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        String packageName = context.getPackageName();

        int pid = android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
            if (appProcess.pid == pid && packageName.equals(appProcess.processName)) {
                Log2.d("Tools", "userPid init");
                return true;
            }
        }
        Log2.d("Tools", "getuipushpid init");
        return false;
    }

}
