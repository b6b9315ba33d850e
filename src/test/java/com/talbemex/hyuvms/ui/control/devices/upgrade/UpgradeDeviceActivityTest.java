package com.talbemex.hyuvms.ui.control.devices.upgrade;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talbemex.hyuvms.ui.control.ezviz.EZVIZAddDeviceActivityTest.await;
import static org.junit.Assert.assertEquals;

/** J66: a device with newer firmware is listed for upgrade; the upgrade needs the phone on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDeviceActivityTest {

    /** the recorder, added and found upgradable by the firmware check (J69), in the upgrade list */
    private static UpgradeDeviceActivity listUpgradable(String name) throws Exception {
        CheckNewerVerisionServiceTest.bindUpgradeService();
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
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        row.findViewById(R.id.right_imageview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        await(() -> activity.getString(R.string.kIsNotLAN).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        activity.findViewById(R.id.base_right_button).performClick();
        assertEquals(CacheConfigActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
