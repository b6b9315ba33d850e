/*
 * Contract for a push channel: start and stop its client, and register or unregister an account
 * with it.
 */
package hik.pm.service.ezviz.push.channel;

import android.content.Context;

public interface PushService {
    void register(Context context, String productId, int accountType, String account, String areaDomainName,
                  String pushToken, boolean needRegister);

    void start(Context context);

    void stop(Context context);
}
