/*
 * Holds a shared date pattern plus enums for DDNS address kinds and device states. DdnsType pairs
 * each kind with a numeric code and a label, and fromCode turns a code back into its constant.
 */
package com.talbemex.hyuvms.common.constant;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public enum DdnsType {
        DDNS(0,"HiDDNS"),
        IP_DOMAIN(1,"IP/Domain"),
        IPSERVER(2,"IP Server"),
        HIK_CONNECT(3,"Cloud P2P Domain");
        private int code=0;
        private String label="";
        DdnsType(int code,String label) {
            this.code=code;
            this.label=label;
        }
        /**
         * Codes 0 to 3 map to their constants, so 2 gives IPSERVER; any other code, such as 7,
         * returns null, which callers must check for.
         */
        public static DdnsType fromCode(int code) {
           switch(code) {
               case 0:return DDNS;
               case 1:return IP_DOMAIN;
               case 2:return IPSERVER;
               case 3:return HIK_CONNECT;
               default:return null;
           }
        }
        public int getCode() {
            return code;
        }
        public String getLabel() {
            return label;
        }
    }
    public enum DeviceStatus {
        NORMAL, UN_EXIST, OFFLINE,NOT_IN_CURRENT_AREA
    }

}
