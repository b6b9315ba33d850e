/*
 * Implements PushService on the Getui SDK: start initializes the SDK, stop halts its service
 * through PushManager, and register hands its arguments to a GetuiRegistration builder that either
 * registers or unregisters.
 */
package hik.pm.service.ezviz.push.channel;

import android.content.Context;

import com.igexin.sdk.PushManager;

import hik.pm.service.ezviz.push.getui.callback.GetuiSdk;
import hik.pm.service.ezviz.push.getui.register.GetuiRegistration;

public class GetuiPushService implements PushService {
    @Override
    public void register(Context context, String productId, int accountType, String account, String areaDomainName, String pushToken, boolean needRegister) {
        // When needRegister is true and account and areaDomainName are non-empty, this path
        // initializes the SDK itself, so start need not be called first.
        new GetuiRegistration.RegisterBuilder()
                .setRegister(needRegister)
                .execute(context, productId, accountType, account, areaDomainName, pushToken);
    }

    @Override
    public void start(Context context) {
        GetuiSdk.init(context);
    }

    @Override
    public void stop(Context context) {
        PushManager.getInstance().stopService(context);
    }
}
