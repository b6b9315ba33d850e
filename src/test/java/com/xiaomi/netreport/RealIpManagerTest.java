package com.xiaomi.netreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.xiaomi.ipreport.IpReportService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StandInServer;

/** The real-IP report: device and network info with the address the report server saw, kept by the report service. */
@RunWith(RobolectricTestRunner.class)
public class RealIpManagerTest {
    private IpReportService service;
    private StandInServer server;
    private File reports;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.forTest();
        service = Robolectric.buildService(IpReportService.class).create().get();
        Settings.Secure.putString(service.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The operator set here is what the report carries as cityId.
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46001");
        shadowOf((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The file in the service's files directory where the report is kept; its existence means
        // the manager reached the end of its stages.
        reports = new File(service.getFilesDir(), "ipreport.log");
    }

    /** The report kept once the manager has gone through its stages, or "" after about 10 s. */
    private String report() throws Exception {
        // Up to 200 turns of 50 ms, about 10 s; each turn drains the main looper so the manager's
        // posted steps can run.
        for (int i = 0; i < 200 && !reports.exists(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return reports.exists() ? new String(Files.readAllBytes(reports.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void reportsTheRealIpOnceTheNetworkIsUp() throws Exception {
        RealIpManager.getInstance().init(service);
        String report = report();
        // Released before the asserts, so a failing assert does not leave the manager running into
        // the next test.
        RealIpManager.getInstance().release();
        assertTrue(report, report.contains("<cityId>46001</cityId>"));
        assertTrue(report, report.contains("<extra>{\"realIp\":\"127.0.0.1\"}</extra>"));
        // (?s) lets . match across line breaks, and the list must hold at least one non-empty ip
        // element.
        assertTrue(report, report.matches("(?s).*<ipList>(<ip>[^<]+</ip>)+</ipList>.*"));
    }

    @Test
    public void aFailedLookupStillReports() throws Exception {
        // A failing status makes the real-IP lookup get no usable answer.
        server.realIpStatus = "500";
        RealIpManager.getInstance().init(service);
        String report = report();
        RealIpManager.getInstance().release();
        // the failed lookup (no answer) still moves the report on to its last stage
        assertTrue(report, report.contains("<cityId>46001</cityId>"));
        // Stage 4 is reached even though the lookup failed.
        assertEquals(4, RealIpManager.getInstance().stage);
    }

    @Test
    public void aDisabledReportWaitsAtItsStage() throws Exception {
        RealIpManager manager = RealIpManager.getInstance();
        // Set before init and cleared in finally, so only this init sees the report disabled.
        System.setProperty("hyuvms.ipreport.enabled", "false");
        try {
            manager.init(service);
            ShadowLooper.idleMainLooper();
            // With the report disabled, the manager stays at stage 0 and writes nothing within 500
            // ms.
            assertEquals(0, manager.stage);
            assertEquals("", reportWithin(500));
        } finally {
            System.clearProperty("hyuvms.ipreport.enabled");
        }
        // Once the property is cleared, advance moves the manager on, and the report is written
        // with its extra element.
        manager.advance();
        assertTrue(report().contains("<extra>"));
        manager.release();
    }

    private String reportWithin(long millis) throws Exception {
        // A fixed wait followed by one looper drain, used where the check is that no report
        // appears.
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
        return reports.exists() ? "kept" : "";
    }
}
