/*
 * Drives the Devices screen of RootActivity under Robolectric. Each test starts from the same
 * state: setUp resets DeviceTests, binds the upgrade service, stores Shop and then Store, and
 * opens RootActivity on MENU_DEVICES. The tests check the list's adapter, a long-press delete
 * confirmed through the dialog, the firmware hint raised by a broadcast, and a QR export saved
 * through an in-memory media store. The firmware test also reads UpgradeObserverHub's listener
 * list by reflection. resumeUpgrades calls the hub's resume after every test, whatever that test
 * did to the hub.
 */
package com.talbemex.hyuvms.ui.control.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.device.DeviceTests;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.manager.upgrade.UpgradeObserverHub;
import com.talbemex.hyuvms.ui.component.QrCodeDialog;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.devices.upgrade.UpgradeDeviceActivity;
import com.talbemex.hyuvms.ui.control.main.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Devices menu: the stored devices are listed, deleted by a long press, and shared as a QR code; the new-firmware hint opens the device update. */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceListFragmentTest {
    /**
     * The Robolectric application, used to build intents, send the firmware broadcast, grant
     * permissions and read the expected strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt by setUp for every test, so no test sees another test's activity.
     */
    private RootActivity root;
    /**
     * Looked up only after the main looper has idled in setUp.
     */
    private ListView list;

    /** The phone's media store as an app of target SDK 28 (legacy storage) sees it: a row's _data is its file. */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Maps each inserted row URI to the DATA path that came with it. A new provider instance
         * starts empty.
         */
        private final Map<Uri, String> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids count up from the map size, so the first insert on a table URI gets row /1 and
            // the second gets /2. Rows are never removed, so ids never repeat.
            Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
            // openFile needs this DATA value to be present, because it builds a File from it.
            files.put(row, values.getAsString(MediaStore.Images.Media.DATA));
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                File file = new File(files.get(uri));
                // Parent folders are created so that a path under a folder that does not exist yet
                // can still be opened. parseMode turns the mode string, such as "w" or "rw", into
                // open flags.
                file.getParentFile().mkdirs();
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            } catch (java.io.IOException e) {
                // An IOException is rethrown unchecked, so a failed write fails the test instead
                // of being swallowed.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one changed row only for a row this provider inserted; any other URI gets 0.
            return files.containsKey(uri) ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Steps run in this order. The two stored devices fix the list order at Shop first, then
        // Store.
        DeviceTests.reset();
        DeviceTests.bindUpgradeService();
        DeviceTests.store("Shop", 8000, "admin", "Admin12345");
        DeviceTests.store("Store", 8002, "admin", "Store2468ab");
        // The switch_to_fragment extra opens RootActivity directly on the devices menu.
        Intent intent = new Intent(app, RootActivity.class).putExtra("switch_to_fragment", MenuType.MENU_DEVICES);
        root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
        // Runs the work posted during setup, so the list view is in place and its adapter is
        // filled before it is looked up.
        ShadowLooper.idleMainLooper();
        list = root.findViewById(R.id.local_device_listview);
    }

    @Test
    public void theStoredDevicesAreListed() {
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Shop", ((DeviceSession) list.getAdapter().getItem(0)).getName());
        assertEquals("Store", ((DeviceSession) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void aLongPressDeletesTheDevice() {
        // Calls the long-click listener directly on position 0, which is Shop.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Confirms the delete through the positive button of the dialog that the long press
        // opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        // The stored configuration lost Shop too, so Store is now the first stored device.
        assertEquals("Store", ConfigManager.getInstance().loadDevices().get(0).getName());
    }

    @After
    public void resumeUpgrades() {
        UpgradeObserverHub.getInstance().resume();
    }

    @Test
    public void theNewFirmwareHintOpensTheDeviceUpdate() {
        // Idling the looper afterwards delivers this broadcast to the fragment's receiver.
        app.sendBroadcast(new Intent("com.talbemex.hyuvms.business.deviceUpdate.HasDeviceUpdatable"));
        ShadowLooper.idleMainLooper();
        View hint = root.findViewById(R.id.devie_new_version_hint_layout);
        // A nonzero height shows the hint was laid out, not only marked visible.
        assertTrue(hint.isShown() && hint.getHeight() > 0);
        hint.performClick();
        assertEquals(UpgradeDeviceActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());

        // a list opened and closed again no longer hears of new firmware
        long lists = listsHearingOfFirmware();
        // A second devices screen runs through its whole lifecycle up to destroy. An unchanged
        // count means its fragment took off any firmware listener it had added.
        Intent intent = new Intent(app, RootActivity.class).putExtra("switch_to_fragment", MenuType.MENU_DEVICES);
        Robolectric.buildActivity(RootActivity.class, intent).setup().pause().stop().destroy();
        assertEquals(lists, listsHearingOfFirmware());
    }

    private static long listsHearingOfFirmware() {
        // Reads the hub's private stateListeners list through reflection.
        List<?> listeners = ReflectionHelpers.getField(UpgradeObserverHub.getInstance(), "stateListeners");
        // Counts only listeners whose class is nested in LocalDeviceListFragment, so listeners
        // belonging to other classes do not change the count.
        return listeners.stream().filter(l -> l.getClass().getEnclosingClass() == LocalDeviceListFragment.class).count();
    }

    @Test
    public void selectedDevicesAreSharedAsALockedQrCodeAndSaved() {
        // Storage permissions are granted first, and the in-memory media store is registered
        // before the save writes through it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        ListView methods = root.findViewById(R.id.lv_scanlist);
        // The right header button shows the lv_scanlist menu, and its item 4 brings up the QR
        // generate bar that is asserted next.
        root.findViewById(R.id.device_right_button).performClick();
        shadowOf(methods).performItemClick(4);
        ShadowLooper.idleMainLooper();
        assertTrue(root.findViewById(R.id.device_generateQR_ll).getHeight() > 0);
        root.findViewById(R.id.device_generateQR_ll).performClick();
        // With no device selected, pressing generate only shows this toast.
        assertEquals(app.getString(R.string.kSelectAtLeastOneDevice), ShadowToast.getTextOfLatestToast());

        // Selects row 1, which is Store.
        list.performItemClick(list.getChildAt(1), 1, 1);
        root.findViewById(R.id.device_generateQR_ll).performClick();
        QrCodeDialog dialog = (QrCodeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.qrcode_password_edittext)).setText("4321");
        // The first press with password 4321 makes the QR code. The same button then reads kSave,
        // and the second press saves the image.
        dialog.getPositiveButton().performClick();
        assertEquals(app.getString(R.string.kSave), dialog.getPositiveButton().getText().toString());
        dialog.getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();
        // The save toast is kSaveSucess followed directly by the saved file's path. The test cuts
        // off that prefix and checks that the file has bytes in it.
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved.startsWith(app.getString(R.string.kSaveSucess)));
        assertTrue(new File(saved.substring(app.getString(R.string.kSaveSucess).length())).length() > 0);
    }
}
