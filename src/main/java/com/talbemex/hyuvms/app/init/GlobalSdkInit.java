package com.talbemex.hyuvms.app.init;

import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns.SdkType;

public class GlobalSdkInit {

    /**
     * Switches EzvizAccountBusiness to SdkType.GLOABLESDK.
     */
    public void initGlobalSdk() {
        EzvizAccountBusiness.getInstance().applySdkType(SdkType.GLOABLESDK);
    }
}
