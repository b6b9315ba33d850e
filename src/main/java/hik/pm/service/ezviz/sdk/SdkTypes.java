/*
 * SdkManager selects a backend by comparing these constants, not their codes.
 */
package hik.pm.service.ezviz.sdk;

public class SdkTypes {

    public enum SdkType {
        OPEN_SDK_TYPE(0),
        GLOBAL_SDK_TYPE(1);

        private int code;

        SdkType(int code) {
            this.code = code;
        }
    }
}
