/*
 * The locale and connectivity broadcast receivers that the app registers at start are driven by
 * broadcasts, with the main looper idled after each, and their effects are read back from
 * SystemConfig, the session info and TrafficStats. Global state changed for a test, such as the
 * default locale and the kept ConnectivityManager's network info, is put back in a finally block.
 */
package com.talbemex.hyuvms.app.receiver;

import com.talbemex.hyuvms.device.DeviceTests;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talbemex.hyuvms.app.ConnectivityHelper;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.traffic.TrafficStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The locale and connectivity receivers registered at start. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void localeChangeIsRecorded() {
        Locale before = Locale.getDefault();
        try {
            // The receiver records the language from the default locale, so the locale is set
            // before each broadcast.
            Locale.setDefault(Locale.ENGLISH);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            ShadowLooper.idleMainLooper();
            assertFalse(SystemConfig.getInstance().isLastLanguageChinese());
            Locale.setDefault(Locale.CHINA);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            ShadowLooper.idleMainLooper();
            assertTrue(SystemConfig.getInstance().isLastLanguageChinese());
        } finally {
            // The previous locale is put back so that later tests run in it.
            Locale.setDefault(before);
        }
    }

    @Test
    public void wifiConnectionCountsTrafficAsWifi() {
        // The upgrade service is bound before the connectivity broadcast is sent.
        DeviceTests.bindUpgradeService();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // the app keeps its ConnectivityManager for the whole run: its state is put back afterwards
        ConnectivityManager kept = ConnectivityHelper.getInstance().getConnectivityManager();
        NetworkInfo active = kept.getActiveNetworkInfo(), keptWifi = kept.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        try {
            // Both the manager the app kept and the one the context hands out get the same Wi-Fi
            // state, so the receiver sees Wi-Fi whichever one it reads.
            for (ConnectivityManager cm : new ConnectivityManager[]{kept,
                    (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)}) {
                shadowOf(cm).setActiveNetworkInfo(wifi);
                shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            assertTrue(CustomApplication.getInstance().getSessionInfo().isLicensed());

            // Reset first, so that the 2048 bytes added are the only traffic and must all be
            // counted as Wi-Fi, with 0 counted as mobile.
            TrafficStats.getInstance().reset();
            TrafficStats.getInstance().addTraffic(2048);
            assertEquals(2048, TrafficStats.getInstance().getTotalWifi());
            assertEquals(0, TrafficStats.getInstance().getTotalMobile());
        } finally {
            shadowOf(kept).setActiveNetworkInfo(active);
            shadowOf(kept).setNetworkInfo(ConnectivityManager.TYPE_WIFI, keptWifi);
        }
    }
}
