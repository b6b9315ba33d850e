/*
 * Provides a single entry point that binds EzvizAccountBusiness to the global SDK type; the class
 * keeps no state of its own.
 */
package com.talbemex.hyuvms.app.init;

import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import hik.pm.service.ezviz.sdk.SdkTypes.SdkType;

public class GlobalSdkInit {

    /**
     * Switches EzvizAccountBusiness to SdkType.GLOBAL_SDK_TYPE.
     */
    public void initGlobalSdk() {
        EzvizAccountBusiness.getInstance().bindDevice(SdkType.GLOBAL_SDK_TYPE);
    }
}
