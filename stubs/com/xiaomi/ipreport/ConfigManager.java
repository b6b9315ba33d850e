// Stand-in for the IP-report library's settings (com.xiaomi.ipreport): the report server (the stand-in server on this machine, hyuvms.server, unless the system property hyuvms.ipreport.url names another) and the on/off switch (hyuvms.ipreport.enabled).
package com.xiaomi.ipreport;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public String getBaseUrl() {
        return System.getProperty("hyuvms.ipreport.url", "http://" + System.getProperty("hyuvms.server", "127.0.0.1:8088"));
    }

    public boolean isEnabled() {
        return Boolean.parseBoolean(System.getProperty("hyuvms.ipreport.enabled", "true"));
    }
}
