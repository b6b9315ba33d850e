/*
 * The record search runs against a simulated recorder logged in before each test. A span that
 * covers records gives segments cut to that span, and an empty span fails with an error code that
 * translates to the user's message.
 */
package com.talbemex.hyuvms.business.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.channel.LocalChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import hik.pm.gaia.error.base.ErrorDispatcher;

/** Playback's record search on the simulated recorder (stubs/devices.txt, channel 1). */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordBusinessTest {
    private int loginId;
    private LocalChannel channel;

    @Before
    public void login() {
        HCNetSDK.getInstance().NET_DVR_Init();
        // Login and channel are made again for each test, so records found in one test are not
        // seen by the other.
        loginId = HCNetSDK.getInstance().NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "Admin12345", new NET_DVR_DEVICEINFO_V30());
        channel = new LocalChannel(1, "Entrance", 1, 1, true);
    }

    @Test
    public void recordsInTheSpanBecomeSegmentsCutToTheSpan() {
        Calendar start = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 9, 0, 0);
        Calendar stop = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 12, 30, 0);

        assertTrue(LocalRecordBusiness.getInstance().searchRecords(loginId, channel, start, stop));

        // Two records fall in 09:00 to 12:30; the first segment starts exactly at 09:00 and the
        // last one stops exactly at 12:30, so records crossing the span's edges are cut to it.
        assertEquals(2, channel.getRecords().size());
        assertEquals(start.getTimeInMillis(), channel.getRecords().getFirst().getStartTime().getTimeInMillis());
        assertEquals(stop.getTimeInMillis(), channel.getRecords().getLast().getStopTime().getTimeInMillis());
        // The channel's end time is also set to the span's stop.
        assertEquals(stop.getTimeInMillis(), channel.getEndTime());
    }

    @Test
    public void aSpanWithoutRecordsGivesTheNoRecordingMessage() {
        Calendar start = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 14, 0, 0);
        Calendar stop = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 15, 0, 0);

        // From 14:00 to 15:00 there is nothing, so the search fails and leaves the record list
        // empty.
        assertFalse(LocalRecordBusiness.getInstance().searchRecords(loginId, channel, start, stop));

        assertTrue(channel.getRecords().isEmpty());
        assertEquals(5300, ErrorDispatcher.getLastError().getErrorCode());
        // The last error code is translated to the message shown to the user.
        assertEquals("No recording found.", ErrorTranslator.getInstance().getErrorMessage(ErrorDispatcher.getLastError()));
    }
}
