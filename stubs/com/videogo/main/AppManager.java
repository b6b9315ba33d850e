// Stand-in for the cloud account SDK's app manager (com.videogo): the push and STUN server addresses, from the cloud data file's [server] block (this machine by default).
package com.videogo.main;

import com.videogo.openapi.CloudData;

public class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public ServerInfo getServerInfo() {
        return new ServerInfo(CloudData.get());
    }

    public static class ServerInfo {
        private final CloudData data;

        ServerInfo(CloudData data) {
            this.data = data;
        }

        public String getPushAddr() {
            return data.server("pushAddr", "127.0.0.1");
        }

        public int getPushHttpsPort() {
            return Integer.parseInt(data.server("pushHttpsPort", "8443"));
        }

        public String getStun1Addr() {
            return data.server("stunAddr", "127.0.0.1");
        }

        public int getStun1Port() {
            return Integer.parseInt(data.server("stunPort", "6002"));
        }
    }
}
