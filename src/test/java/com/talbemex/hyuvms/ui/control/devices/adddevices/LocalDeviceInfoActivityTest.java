/*
 * Drives LocalDeviceInfoActivity, the device form, against simulated devices. open sets the
 * current device and the action (0 for a blank add form, 1 to open a stored device). fillAndSave
 * types the address fields and presses the header button, then waits until either a toast appears
 * or the start-live layout is visible; these two are the outcomes the tests check. setUp resets
 * DeviceTests and picks the IP/domain mode; the tests that need another mode set it before opening
 * the form. Tests that switch the screen mode keep the old mode in orientation, and phoneMode
 * restores it after the test.
 */
package com.talbemex.hyuvms.ui.control.devices.adddevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.Start;
import com.talbemex.hyuvms.app.config.DeviceConfig;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizDeviceBusiness;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.ui.control.ezviz.EZVIZAddDeviceActivityTest;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.device.DeviceTests;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.devices.remotecontrol.RemoteControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device form: add by hand with its checks and the device's login, view/edit, more panel (its Start live view: LiveViewFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceInfoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalDeviceInfoActivity activity;
    /**
     * Null unless a test called Start.screenMode; it then holds the mode returned by that call.
     */
    private Integer orientation;

    @Before
    public void setUp() throws Exception {
        DeviceTests.reset();
        // IP/domain is the starting mode, so the add tests use the address and port fields.
        DeviceConfig.getInstance().setLastRegMode(DateFormats.DdnsType.IP_DOMAIN.getCode());
    }

    private void open(DeviceSession device, int action) {
        // Like ActivateDeviceActivity, the form reads the statically set current device, so it is
        // set before building.
        LocalDeviceInfoActivity.setCurrentDevice(device);
        Intent intent = new Intent(app, LocalDeviceInfoActivity.class).putExtra("device_action_key", action);
        activity = Robolectric.buildActivity(LocalDeviceInfoActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void fillAndSave(String name, String port, String user, String password) throws Exception {
        type(R.id.deviceedit_devicename_editview, name);
        type(R.id.deviceedit_ipdomain_address_editview, "127.0.0.1");
        type(R.id.deviceedit_ipdomain_port_editview, port);
        type(R.id.deviceedit_username_editview, user);
        type(R.id.deviceedit_password_editview, password);
        // The header's right button saves the form, which starts the device's login.
        activity.findViewById(R.id.base_right_button).performClick();
        // The wait ends on either outcome: a failed check or login shows a toast, and a successful
        // login shows the start-live layout.
        DeviceTests.waitFor(() -> ShadowToast.shownToastCount() > 0
                || activity.findViewById(R.id.deviceconfig_startlive_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDeviceAddedByHandIsStoredWithTheChannelsItReports() throws Exception {
        open(new DeviceSession(), 0);
        fillAndSave("Shop", "8000", "admin", "Admin12345");

        DeviceSession stored = DeviceManager.getInstance().getDevices().get(0);
        assertEquals("Shop", stored.getName());
        // The playback index, the serial and the 5 channels come from the simulated device at port
        // 8000, not from the form.
        assertEquals(1, stored.getPlaybackIndex());
        assertEquals("NVR04C0420160101CCRR100000001", stored.getSerial());
        assertEquals(5, stored.getChannels().size());
        assertEquals(1, ConfigManager.getInstance().loadDevices().size());
    }

    @Test
    public void theFormChecksThePortAndTheName() throws Exception {
        open(new DeviceSession(), 0);
        // An empty port is reported at once, before any login, so this check needs no wait.
        type(R.id.deviceedit_ipdomain_port_editview, "");
        activity.findViewById(R.id.base_right_button).performClick();
        assertEquals(app.getString(R.string.kErrorDevicePortNull), ShadowToast.getTextOfLatestToast());

        // An empty name is refused too, and the empty-name toast is the latest one shown. The
        // count of 0 shows that nothing was added.
        fillAndSave("", "8000", "admin", "Admin12345");
        assertEquals(app.getString(R.string.kErrorDeviceNameNull), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DeviceManager.getInstance().getDeviceCount());
    }

    private void saveRegistered(DateFormats.DdnsType type, String server, String marker, String password) throws Exception {
        CloudAddressManager.getInstance().setVolume(86);
        // The registration mode is set before open, so the blank form is built in that mode.
        DeviceConfig.getInstance().setLastRegMode(type.getCode());
        open(new DeviceSession(), 0);
        type(R.id.deviceedit_ddns_address_editview, server);
        type(R.id.deviceedit_ddns_marker_editview, marker);
        fillAndSave("Shop", "8000", "admin", password);
    }

    @Test
    public void aHiddnsDeviceIsReachedThroughTheRegionDdnsServer() throws Exception {
        // The server address is left empty; only the marker shop-nvr is given.
        saveRegistered(DateFormats.DdnsType.DDNS, "", "shop-nvr", "Admin12345");
        DeviceSession stored = DeviceManager.getInstance().getDevices().get(0);
        assertEquals(DateFormats.DdnsType.DDNS, stored.getConnectType());
        assertEquals(1, stored.getPlaybackIndex());
        assertEquals("NVR04C0420160101CCRR100000001", stored.getSerial());
    }

    @Test
    public void anIpServerDeviceIsReachedThroughItsServer() throws Exception {
        saveRegistered(DateFormats.DdnsType.IPSERVER, "127.0.0.1", "store-nvr", "Store2468ab");
        DeviceSession stored = DeviceManager.getInstance().getDevices().get(0);
        assertEquals(DateFormats.DdnsType.IPSERVER, stored.getConnectType());
        // The form typed port 8000, but 8002 is stored. The store-nvr entry on the server led to
        // the device at port 8002, which the Store serial confirms.
        assertEquals(8002, stored.getPort());
        assertEquals("NVR32C0420170303CCRR300000003", stored.getSerial());
    }

    @Test
    public void withoutACloudAccountNoCloudDomainIsOffered() throws Exception {
        // No cloud account is signed in here, so the domain popup shows only the kNotAddAnyDevice
        // text.
        DeviceConfig.getInstance().setLastRegMode(DateFormats.DdnsType.HIK_CONNECT.getCode());
        open(new DeviceSession(), 0);
        activity.findViewById(R.id.ezviz_domain_content_layout).performClick();
        TextView info = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ddns_information);
        assertEquals(app.getString(R.string.kNotAddAnyDevice), info.getText().toString());
    }

    /** The add form for a Cloud P2P device, with two devices in the signed-in cloud account. */
    private void openWithTwoCloudDomains() throws Exception {
        server.StandInServer.forTest();
        EZVIZAddDeviceActivityTest.signIn();
        EzvizAccountBusiness.getInstance().setEnabled(true);
        EzvizDeviceBusiness.getInstance().setProbing(true);
        DeviceTests.await(() -> TaskManager.getInstance().getEnabledItems().size() == 2);
        DeviceConfig.getInstance().setLastRegMode(DateFormats.DdnsType.HIK_CONNECT.getCode());
        open(new DeviceSession(), 0);
    }

    @Test
    public void aCloudDomainPickedFromTheAccountFillsAddressAndPort() throws Exception {
        openWithTwoCloudDomains();
        activity.findViewById(R.id.ezviz_domain_content_layout).performClick();
        ListView domains = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.device_expandablelistview);
        // Picks entry 0. The account is switched off afterwards, before the checks.
        domains.performItemClick(null, 0, 0);
        EzvizAccountBusiness.getInstance().setEnabled(false);
        // The picked entry fills the domain text and sets the port field to 8001.
        assertEquals("200000002", ((TextView) activity.findViewById(R.id.ezviz_domain_content_textview)).getText().toString());
        assertEquals("8001", ((EditText) activity.findViewById(R.id.deviceedit_ipdomain_port_editview)).getText().toString());
    }

    @Test
    public void inTabletModeTheDomainListClosesOnceADomainIsPicked() throws Exception {
        // Mode 0 is passed here; the previous mode comes back and is kept for phoneMode.
        orientation = Start.screenMode(0);
        openWithTwoCloudDomains();
        activity.findViewById(R.id.ezviz_domain_content_layout).performClick();
        // In this mode the domain list shows as a dialog, not the popup used in the phone-mode
        // test.
        Dialog domains = ShadowDialog.getLatestDialog();
        ((ListView) domains.findViewById(R.id.device_expandablelistview)).performItemClick(null, 0, 0);
        EzvizAccountBusiness.getInstance().setEnabled(false);
        assertFalse(domains.isShowing());
        assertEquals("200000002", ((TextView) activity.findViewById(R.id.ezviz_domain_content_textview)).getText().toString());
    }

    @After
    public void phoneMode() {
        // Restores the mode only when this test changed it.
        if (orientation != null) {
            Start.screenMode(orientation);
        }
    }

    @Test
    public void aWrongPasswordIsReported() throws Exception {
        open(new DeviceSession(), 0);
        fillAndSave("Shop", "8000", "admin", "wrong");
        // The simulated device refuses the password "wrong", and the form reports
        // kNetDvrErrorPasswordError.
        assertEquals(app.getString(R.string.kNetDvrErrorPasswordError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredDeviceIsEditedAndSaved() throws Exception {
        DeviceSession device = DeviceTests.store("Shop", 8000, "admin", "Admin12345");
        // Action 1 opens the stored Shop device, with its fields filled in.
        open(device, 1);
        assertEquals("Shop", ((EditText) activity.findViewById(R.id.deviceedit_devicename_editview)).getText().toString());

        // The header button is pressed once here, and fillAndSave presses it again after the
        // fields are typed.
        activity.findViewById(R.id.base_right_button).performClick();
        fillAndSave("Front shop", "8000", "admin", "Admin12345");
        DeviceTests.reset();
        assertEquals("Front shop", DeviceManager.getInstance().getDevices().get(0).getName());
    }

    @Test
    public void remoteControlOpensOnceTheDeviceLogsIn() throws Exception {
        open(DeviceTests.store("Shop", 8000, "admin", "Admin12345"), 1);
        activity.findViewById(R.id.more_imageview).performClick();
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.remote_control_layout).performClick();
        // The login runs in the background, so the test waits until an activity has been started.
        DeviceTests.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RemoteControlActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStreamVerifyCodeIsStored() throws Exception {
        // A session is built and added directly instead of stored, so its last error can be set to
        // 1 before it is added.
        DeviceSession device = DeviceTests.session("Store", 8002, "admin", "Store2468ab");
        device.setLastError(1);
        assertTrue(DeviceManager.getInstance().addDevice(device));
        open(device, 1);
        activity.findViewById(R.id.more_imageview).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.videoPassword_control_layout).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.local_device_verifycode_edite)).setText(" ZXCVBN ");
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        DeviceTests.waitFor(() -> "ZXCVBN".equals(ConfigManager.getInstance().loadDevices().get(0).getNote()));
    }
}
