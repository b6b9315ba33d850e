/*
 * Tests the settings page of RootActivity, opened through openSettings. The first test checks that
 * each job row is drawn with a caption and opens its screen. It then checks the hardware decoding
 * switch and its toast, and that the tablet mode switch changes the stored value after a confirm.
 * The second test gives the app's kept ConnectivityManager a connected Wi-Fi network and restores
 * it afterwards. It then picks a different region from the country popup and confirms the two
 * dialogs that follow.
 */
package com.talbemex.hyuvms.ui.control.config;

import com.talbemex.hyuvms.device.DeviceTests;
import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.ConnectivityHelper;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.business.settings.SettingsManager;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryRegistry;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryItem;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static com.talbemex.hyuvms.device.DeviceTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the service region, the hardware decoding and tablet mode switches of the settings menu, whose drawn rows open its other screens. */
@RunWith(RobolectricTestRunner.class)
public class LocalConfigFragmentTest {

    /**
     * Starts RootActivity on MENU_SETTING after binding the upgrade service. The controller is not
     * kept.
     */
    private RootActivity openSettings() {
        DeviceTests.bindUpgradeService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class);
        intent.putExtra("switch_to_fragment", MenuType.MENU_SETTING);
        return Robolectric.buildActivity(RootActivity.class, intent).setup().get();
    }

    @Test
    public void hardDecodingAndTabletModeSwitches() {
        // Hardware decoding starts off, so the click below turns it on.
        SettingsManager.getInstance().setEnabled(false);
        RootActivity root = openSettings();
        // each row that starts a job is drawn with its caption and opens its screen
        int[] rows = {R.id.password_config_layout, R.id.wifi_qr_generate_layout, R.id.data_statistics_layout, R.id.help_layout, R.id.about_layout};
        // rows and screens are parallel arrays: rows[i] must open screens[i].
        Class<?>[] screens = {PasswordConfigActivity.class, WiFiQRGenrateActivity.class, DataStatisticsActivity.class, HelpActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            ViewGroup row = (ViewGroup) root.findViewById(rows[i]);
            // A drawn row is shown, has a laid-out height and has a TextView with a caption as its
            // first child.
            assertTrue(row.isShown() && row.getHeight() > 0 && ((TextView) row.getChildAt(0)).getText().length() > 0);
            row.performClick();
            // getNextStartedActivity takes the recorded intent off the queue, so each loop pass
            // sees only its own row's start.
            assertEquals(screens[i].getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        }
        root.findViewById(R.id.hard_decode_switch_imageview).performClick();
        assertTrue(SettingsManager.getInstance().isActive());
        // Turning hardware decoding on shows a toast.
        assertEquals(root.getString(R.string.kNotSupportCaptureAndEnlargeAndFisheye), ShadowToast.getTextOfLatestToast());

        // Value stored before the tablet mode switch. The switch asks for confirmation, and after
        // it the stored value must differ.
        int mode = SettingsManager.getInstance().getStoredValue();
        root.findViewById(R.id.tablet_mode_switch_imageview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertNotEquals(mode, SettingsManager.getInstance().getStoredValue());
    }

    @Test
    public void changeTheServiceRegion() throws Exception {
        StandInServer.forTest();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // the app keeps its ConnectivityManager for the whole run: its state is put back afterwards
        ConnectivityManager kept = ConnectivityHelper.getInstance().getConnectivityManager();
        // Saved so finally can put back the network the app had before.
        NetworkInfo active = kept.getActiveNetworkInfo();
        shadowOf(kept).setActiveNetworkInfo(wifi);
        try {
            // The body is in its own method so the restore in finally runs whether it passes or
            // throws.
            changeRegion();
        } finally {
            shadowOf(kept).setActiveNetworkInfo(active);
        }
    }

    private void changeRegion() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the region chosen at first start
        CountryItem first = CountryRegistry.getInstance().getGroups().get(0).getCountries().get(0);
        // Sets the first country's code and sub-code as the current region.
        CloudAddressManager.getInstance().setVolume(first.getCode());
        CloudAddressManager.getInstance().seekTo(first.getSubCode());
        RootActivity root = openSettings();
        // The current region code, compared below with country codes and awaited at the end.
        final int before = CloudAddressManager.getInstance().getBitrate();

        // Opens the popup that holds the expandable country list.
        root.findViewById(R.id.hik_online_country).performClick();
        ExpandableListView countries = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.country_expandablelistview);
        CountryItem pick = null;
        int group = 0, child = 0;
        // Finds the first country whose code differs from the current one and whose code and
        // sub-code are both positive. Each loop still increments its counter after the match, so
        // group and child end one past it. For a match at group 0 child 2, child becomes 3 and
        // group becomes 1, hence the minus one below. With no match, get runs past the last group
        // and throws.
        for (; pick == null; group++) {
            java.util.List<CountryItem> list = CountryRegistry.getInstance().getGroups().get(group).getCountries();
            for (child = 0; child < list.size() && pick == null; child++) {
                if (list.get(child).getCode() != before && list.get(child).getCode() > 0 && list.get(child).getSubCode() > 0) {
                    pick = list.get(child);
                }
            }
        }
        countries.expandGroup(group - 1);
        // Converts the packed group and child position into the list's flat position, which is
        // valid only after the group has been expanded.
        int flat = countries.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group - 1, child - 1));
        countries.performItemClick(null, flat, 0);
        // Confirms the chosen country.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();

        final int code = pick.getCode();
        // The region code changes asynchronously to the picked country's code.
        await(() -> CloudAddressManager.getInstance().getBitrate() == code);
        // A second dialog then asks to confirm the region change, and the test waits until the
        // latest dialog shows that message.
        await(() -> {
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
            return message != null && root.getString(R.string.kChangeRegionConfirm).equals(message.getText().toString());
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
    }
}
