/*
 * Configuration contract initialised with an Android Context, offering account lookup, load and
 * save. Registered callbacks receive a ConfigInfo whose account and password default to null and
 * whose port defaults to -1.
 */
package com.talbemex.hyuvms.business.service;

import android.content.Context;

public interface ConfigManager {
    interface ConfigCallback {
        void onConfigLoaded(ConfigInfo info);
    }

    class ConfigInfo {
        public String account = null;
        public String password = null;
        public int port = -1;
    }

    void addCallback(ConfigCallback cb);

    boolean exists(String account);

    void load();

    void init(Context context);

    boolean save(String account, String password);
}
