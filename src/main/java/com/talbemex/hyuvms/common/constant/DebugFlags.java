/*
 * Names debug switches as enum constants, each built with a boolean that the private constructor
 * stores in enabled; callers test a switch through isEnabled rather than reading that field.
 */
package com.talbemex.hyuvms.common.constant;

final public class DebugFlags {

    public enum DebugFlag {
         CUSTOM_LOG(true),
         PC_CUSTOM_LOG(true),
         PRINT_DATA_BUF(false),
         NET_SDK_LOG(false),
         CLOSE_DOUBLE_SIGN_APP(true),
        TEST_DDNS_ADDRESS(false),
        PRINT_APP_LOG_TO_SDCARD(false),
        TEST_EZVIZ_DDNS(true),
        OPENSDK_LOG(true);

        private boolean enabled = true;
        // Every flag is reported as disabled, whatever its configured value.
        public boolean isEnabled()  {
            return false;
        }
        private DebugFlag(boolean enabled) {
            this.enabled = enabled;
        }
    }

}
