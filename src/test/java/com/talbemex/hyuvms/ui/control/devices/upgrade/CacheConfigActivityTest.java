/*
 * Exercises the firmware-cache settings screen. Its choices land in the SystemConfig singleton,
 * and its size label reflects the files in the download directory. One test switches to tablet
 * screen mode, where the cache limit is picked in a dialog. The other leaves the mode as it finds
 * it and picks the limit from the latest popup window. That second test first writes a 2048-byte
 * package so the size shown after the screen's background count is predictable. It then checks the
 * auto-check and auto-download switches, the limit, and clearing the cache.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

import com.talbemex.hyuvms.device.DeviceTests;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.Start;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.util.AppPaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cache limit, clearing the firmware cache and the automation switches, with auto-download tied to auto-check. */
@RunWith(RobolectricTestRunner.class)
public class CacheConfigActivityTest {
    /**
     * Holds the value Start.screenMode returned when the test changed the mode. A null value means
     * the mode was left alone, and the after-hook does nothing.
     */
    private Integer orientation;

    @After
    public void phoneMode() {
        if (orientation != null) {
            // Passes the saved value back so that later tests run in the mode that was in place
            // before.
            Start.screenMode(orientation);
        }
    }

    @Test
    public void inTabletModeTheMaximumCacheIsPickedInItsDialog() {
        orientation = Start.screenMode(0);
        DeviceTests.bindUpgradeService();
        CacheConfigActivity activity = Robolectric.buildActivity(CacheConfigActivity.class).setup().get();
        activity.findViewById(R.id.device_update_max_cache_layout).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        ((ListView) choices.findViewById(R.id.max_cache_listview)).performItemClick(null, 3, 3);
        assertEquals(800, SystemConfig.getInstance().getPackageCacheLimit());
        assertEquals("800MB", ((TextView) activity.findViewById(R.id.device_update_max_cache_textview)).getText().toString());
        // A pick also closes the dialog.
        assertFalse(choices.isShowing());
    }

    @Test
    public void cacheAndAutomationSettings() throws Exception {
        File dir = new File(AppPaths.getDownloadDir());
        dir.mkdirs();
        File pkg = new File(dir, "old.dav");
        FileOutputStream out = new FileOutputStream(pkg);
        out.write(new byte[2048]);
        out.close();

        DeviceTests.bindUpgradeService();
        CacheConfigActivity activity = Robolectric.buildActivity(CacheConfigActivity.class).setup().get();
        TextView size = (TextView) activity.findViewById(R.id.device_update_clean_cache_textview);
        // The size is computed off the main thread. Up to 100 rounds of a 20 ms sleep plus a
        // main-looper idle give it about two seconds to post a reading in KB.
        for (int i = 0; i < 100 && !size.getText().toString().endsWith("KB"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // 2048 bytes divided by 1024 gives 2, shown with one decimal as "2.0KB".
        assertEquals("2.0KB", size.getText().toString());

        // auto-download can't be on while auto-check is off
        activity.findViewById(R.id.device_update_auto_download_imageview).performClick();
        assertEquals(activity.getString(R.string.kWiFiAutoDownloadLimitTip), ShadowToast.getTextOfLatestToast());
        assertFalse(SystemConfig.getInstance().isDownloadAutomated());

        activity.findViewById(R.id.device_update_auto_check_imageview).performClick();
        activity.findViewById(R.id.device_update_auto_download_imageview).performClick();
        assertTrue(SystemConfig.getInstance().isAutoCheckUpdate());
        assertTrue(SystemConfig.getInstance().isDownloadAutomated());
        // Turning auto-download on also sends a broadcast, and it must be the most recent one
        // sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.talbemex.hyuvms.business.deviceUpdate.downloadAutomatically", sent.get(sent.size() - 1).getAction());
        // turning auto-check off turns auto-download off too
        activity.findViewById(R.id.device_update_auto_check_imageview).performClick();
        assertFalse(SystemConfig.getInstance().isDownloadAutomated());

        activity.findViewById(R.id.device_update_max_cache_layout).performClick();
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.max_cache_listview);
        options.setItemChecked(2, true);
        options.performItemClick(null, 2, 2);
        assertEquals(600, SystemConfig.getInstance().getPackageCacheLimit());

        activity.findViewById(R.id.device_update_clean_cache_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // Deletion is asynchronous too, so the same bounded poll waits for the file to disappear.
        for (int i = 0; i < 100 && pkg.exists(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(pkg.exists());
        // After clearing, the label is shown in megabytes at zero.
        assertEquals("0.0MB", size.getText().toString());
    }
}
