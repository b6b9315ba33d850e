/*
 * Drives PushServiceProxy over GetuiPushService against a StandInServer. Registering with true
 * sends the account's Getui client id to the server, and registering with false removes it. A
 * second false call, with no registration left to remove, must end with ERROR_PUSH_SERVER as the
 * last error in ErrorDispatcher. The push SDK works through Android services, so the test runs the
 * services it started before reading the client id. The outcomes are checked through
 * DeviceTests.await rather than asserted at once.
 */
package hik.pm.service.ezviz.push.channel;

import static com.talbemex.hyuvms.device.DeviceTests.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import hik.pm.gaia.app.Gaia;
import hik.pm.gaia.error.base.ErrorDispatcher;
import hik.pm.service.ezviz.push.getui.error.PushErrorCodes;
import server.StandInServer;

/** The Getui push channel registers the account's client id with the cloud push service and takes it back; a refused logout gives the server error. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceProxyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registersAndUnregistersTheClientId() throws Exception {
        Gaia.init(app);
        final StandInServer server = StandInServer.forTest();
        PushServiceProxy push = new PushServiceProxy(new GetuiPushService());
        push.start(app);
        push.register(app, "appKey", 1, "demo@example.com", server.url(), "session", true);
        // Robolectric only records started services and does not run them, so without this step
        // the SDK would have no client id to read on the next line.
        runStartedServices();
        final String cid = PushManager.getInstance().getClientid(app);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // pushRegistrations maps an account name to the client id the server received for
                // it.
                return cid.equals(server.pushRegistrations.get("demo@example.com"));
            }
        });

        push.register(app, "appKey", 1, "demo@example.com", server.url(), "session", false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.pushRegistrations.isEmpty();
            }
        });
        // Repeating the unregister when the server holds no registration is the refused case, and
        // it must show up as ERROR_PUSH_SERVER.
        push.register(app, "appKey", 1, "demo@example.com", server.url(), "session", false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ErrorDispatcher.getLastError().getErrorCode() == PushErrorCodes.ERROR_PUSH_SERVER;
            }
        });
    }

    /** Runs the services the push SDK started, as the system would. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        // Pops started services until the shadow's queue is empty, so services started while these
        // run are handled in the same loop.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> c = Class.forName(i.getComponent().getClassName());
            // IntentService subclasses go through handleIntent, which runs onHandleIntent on this
            // thread; any other service gets one onStartCommand with flags 0 and start id 1.
            if (IntentService.class.isAssignableFrom(c)) {
                Robolectric.buildIntentService((Class<IntentService>) c, i).create().handleIntent();
            } else {
                Robolectric.buildService((Class<Service>) c, i).create().startCommand(0, 1);
            }
        }
    }

}
