/*
 * Forwards start, register and stop unchanged to the PushService given at construction and adds no
 * behavior of its own. A null delegate makes every call throw NullPointerException.
 */
package hik.pm.service.ezviz.push.channel;

import android.content.Context;

public class PushServiceProxy implements PushService {

    private PushService delegate;

    public PushServiceProxy(PushService service) {
        delegate = service;
    }

    @Override
    public void start(Context context) {
        delegate.start(context);
    }

    @Override
    public void register(Context context, String productId, int accountType, String account, String areaDomainName, String pushToken, boolean needRegister) {
        delegate.register(context, productId, accountType, account, areaDomainName, pushToken, needRegister);
    }

    @Override
    public void stop(Context context) {
        delegate.stop(context);
    }
}
