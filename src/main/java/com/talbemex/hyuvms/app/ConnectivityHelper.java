/*
 * Lazily hands out one shared instance that caches the system ConnectivityManager and checks an
 * intent for one flag bit.
 */
package com.talbemex.hyuvms.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络连接辅助工具
 */
public class ConnectivityHelper {
    private static ConnectivityHelper instance = null;
    private ConnectivityManager connectivityManager;

    public static synchronized ConnectivityHelper getInstance() {
        if (instance == null) {
            instance = new ConnectivityHelper();
        }
        return instance;
    }

    /**
     * 是否带有0x100000标识
     *
     * @param intent
     * @return
     */
    public boolean hasReceiverFlag(Intent intent) {
        // 1048576 is 0x100000, so the AND is non-zero only when that bit is set in the intent's
        // flags; a null intent gives false.
        return intent != null && (intent.getFlags() & 1048576) > 0;
    }

    /**
     * 获取连接对象
     *
     * @return
     */
    public synchronized ConnectivityManager getConnectivityManager() {
        // Looked up once and cached; this relies on CustomApplication.getInstance() having been
        // assigned in onCreate.
        if (this.connectivityManager == null) {
            this.connectivityManager = (ConnectivityManager) CustomApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return this.connectivityManager;
    }
}
