package com.talbemex.hyuvms.common.constant;

public class DdnsConfig {
    public enum DdnsServer {
        /**
         * Only CUSTOM_DDNS carries a real port (314). The other two hold -1.
         */
        HIK_ONLINE_DDNS("api.hik-online.com", -1),
        CUSTOM_DDNS("usapi.hik-online.com", 314),
        /**
         * NO_DDNS has an empty domain. Check for it before building any address.
         */
        NO_DDNS("", -1);

        /**
         * These defaults are always overwritten by the constructor.
         */
        private String domain = "api.hik-online.com";
        private int port = -1;

        private DdnsServer(String domain, int port) {
            this.domain = domain;
            this.port = port;
        }

        public String getDomain() {
            // the DDNS server is reached through the setting hyuvms.server (the stand-in on this machine)
            return domain.isEmpty() ? domain : System.getProperty("hyuvms.server", "127.0.0.1:8088");
        }

        public int getPort() {
            return port;
        }

    }
}
