/*
 * Tests the upgrade-list screen. listUpgradable clears the stored devices, adds the simulated
 * recorder, fires the device-added broadcast and waits until the check marks the recorder
 * upgradable before building the activity. The first test taps the row's upgrade button under the
 * default network state and expects the not-on-LAN toast, then checks that the header button opens
 * the cache settings. The second reports Wi-Fi as connected on both the helper's and the system's
 * ConnectivityManager and starts the download library's service. It then upgrades the device and
 * polls the progress dialog until its title reads done. Its finally block restores the recorder's
 * firmware and the helper's network state.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

import com.talbemex.hyuvms.device.DeviceTests;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import android.view.View;
import android.widget.ExpandableListView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.ConnectivityHelper;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.StandInServer;
import sim.SimDevices;

import static com.talbemex.hyuvms.device.DeviceTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A device with newer firmware is listed, its firmware downloaded and the device upgraded; the upgrade needs Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDeviceActivityTest {

    /** the recorder, added and found upgradable by the firmware check, in the upgrade list */
    private static UpgradeDeviceActivity listUpgradable(String name) throws Exception {
        // Runs the same preparation as CheckNewerVerisionServiceTest's setUp and its added-device
        // trigger, so the list starts with one upgradable group.
        DeviceTests.bindUpgradeService();
        for (DeviceSession old : new java.util.ArrayList<>(DeviceManager.getInstance().getDevices())) {
            DeviceManager.getInstance().deleteDevice(old.getDeviceId());
        }
        SystemConfig.getInstance().setAutoCheckUpdate(true);
        final DeviceSession device = CheckNewerVerisionServiceTest.addRecorder(name);
        Intent added = new Intent("com.talbemex.hyuvms.business.deviceUpdate.deviceAdded");
        added.putExtra("reboot_device_id", device.getDeviceId());
        RuntimeEnvironment.getApplication().sendBroadcast(added);
        await(() -> device.getUpdateInfo().getNeedUpdate() == 1);
        return Robolectric.buildActivity(UpgradeDeviceActivity.class).setup().get();
    }

    @Test
    public void upgradableDeviceIsListedAndNeedsWifi() throws Exception {
        UpgradeDeviceActivity activity = listUpgradable("to-upgrade");
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.upgrade_device_expandablelistview);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The row is built through the adapter's getGroupView, and its upgrade button is then
        // tapped directly.
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        row.findViewById(R.id.right_imageview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // Confirming starts the upgrade, which is refused with the not-on-LAN toast.
        // String.valueOf turns a missing toast into "null" so the comparison can run.
        await(() -> activity.getString(R.string.kIsNotLAN).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        activity.findViewById(R.id.base_right_button).performClick();
        assertEquals(CacheConfigActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firmwareIsDownloadedAndTheDeviceUpgraded() throws Exception {
        StandInServer.forTest();
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The helper's manager and its current active and Wi-Fi network info are kept so that the
        // finally block can put them back.
        ConnectivityManager kept = ConnectivityHelper.getInstance().getConnectivityManager();
        NetworkInfo active = kept.getActiveNetworkInfo(), keptWifi = kept.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        SimDevices.Device recorder = SimDevices.find("127.0.0.1", 8000);
        String firmware = recorder.firmware;
        try {
            // Wi-Fi is set both on the helper's manager and on the system service's, so either one
            // the upgrade path reads reports a connected Wi-Fi network.
            for (ConnectivityManager cm : new ConnectivityManager[]{kept, (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)}) {
                shadowOf(cm).setActiveNetworkInfo(wifi);
                shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            }
            // the system starts the download library's service that the manifest declares, in the app's process
            Intent start = new Intent(app, FileDownloadService.SharedMainProcessService.class);
            // Fails at once when no service matches the intent, instead of later as a download
            // that never ends.
            assertNotNull(app.getPackageManager().resolveService(start, 0));
            // create followed by startCommand brings the service up as the system would, with
            // start id 1.
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, start).create().startCommand(0, 1);
            UpgradeDeviceActivity activity = listUpgradable("upgrade-ok");
            ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.upgrade_device_expandablelistview);
            list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.right_imageview).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
            String done = activity.getString(R.string.kUpdateDeviceDone);
            // Polls up to 400 times at 50 ms and advances the main looper by 50 ms each round,
            // which allows about 20 seconds at most.
            for (int i = 0; i < 400 && !done.equals(progressTitle()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertEquals(done, progressTitle());
            // The simulated recorder now runs the firmware version it was offered.
            assertEquals(recorder.newFirmware, recorder.firmware);
        } finally {
            // Restoring the firmware keeps the shared recorder offering an upgrade to later tests.
            recorder.firmware = firmware;
            shadowOf(kept).setActiveNetworkInfo(active);
            shadowOf(kept).setNetworkInfo(ConnectivityManager.TYPE_WIFI, keptWifi);
        }
    }

    /**
     * Reads the title of the latest dialog. It returns null when there is no dialog or the dialog
     * has no such title view, so the poll can run before the progress dialog appears.
     */
    private static String progressTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView title = d == null ? null : (TextView) d.findViewById(R.id.update_progress_dialog_title);
        return title == null ? null : title.getText().toString();
    }
}
