/*
 * Checks that the integer ids kept in ErrorCodes.Ids and Resources2.Ids match the app's string
 * resources. An id must resolve to the entry name it is named after and to the expected English
 * text, so a renumbered resource or a stale id fails here.
 */
package hik.pm.service.hcnet;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import hik.pm.service.resources.Resources2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The string ids the error tables hold as plain numbers name the message strings of the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest {
    @Test
    public void numericErrorIdsResolveToTheirMessages() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("service_hcnet_kErrorPasswordError",
                res.getResourceEntryName(ErrorCodes.Ids.service_hcnet_kErrorPasswordError));
        assertEquals("Wrong user name or password.", res.getString(ErrorCodes.Ids.service_hcnet_kErrorPasswordError));
        assertEquals("The device is offline.", res.getString(Resources2.Ids.service_ezviz_kErrorDeviceOffline));
        assertEquals("Timed out getting the stream.", res.getString(Resources2.Ids.service_player_kErrorGetStreamTimeOut));
    }
}
