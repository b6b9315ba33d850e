/*
 * Tests importing devices from a device-list QR code. code builds the QR text for the two
 * simulated devices through QRCodeBusiness, with or without a password. scan draws that text into
 * a made-up camera preview frame and passes the frame to the QrCodeScannerView. The intent the
 * scanner then starts is used to build ScanResultActivity, where the devices are chosen and added.
 * Two other tests cover pictures picked from a gallery: a URI that gives no file leads to a toast,
 * and UriPathUtils resolves document URIs through the Pictures provider. setUp resets DeviceTests,
 * binds the upgrade service and grants camera and storage permissions before every test.
 */
package com.talbemex.hyuvms.ui.control.devices.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.devicecontrol.QRCodeBusiness;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.device.DeviceTests;
import com.talbemex.hyuvms.entity.DeviceItem;

import hik.pm.tool.qrcode.QrCodeScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Importing devices from a device-list QR code: camera scan, the code's password, the result list and the add. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DeviceTests.reset();
        DeviceTests.bindUpgradeService();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The QR text of two simulated devices, as the device list's QR code carries it. */
    private static String code(String password) {
        // Sessions are built, not stored, so the code describes devices that are not in the list
        // yet.
        List<DeviceItem> items = new ArrayList<>();
        items.add(new DeviceItem(DeviceTests.session("Shop", 8000, "admin", "Admin12345")));
        items.add(new DeviceItem(DeviceTests.session("Store", 8002, "admin", "Store2468ab")));
        return QRCodeBusiness.getInstance().serializeItems(items, password);
    }

    /** A camera frame with the code in the middle of the scan area. */
    private static void scan(CaptureActivity activity, String text) throws Exception {
        // A 200 by 200 module image of the text.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // A 480 by 480 luminance plane followed by half as many bytes again of chroma: 230400 plus
        // 115200 gives 345600 bytes.
        byte[] yuv = new byte[480 * 480 * 3 / 2];
        // The whole frame starts white.
        Arrays.fill(yuv, (byte) 255);
        // All chroma bytes are set to 128, the value for no colour, so the frame is plain grey
        // scale.
        Arrays.fill(yuv, 480 * 480, yuv.length, (byte) 128);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // The code starts at pixel 140 on both axes and ends at 339, so it sits in the
                // middle of the 480-pixel frame (140 + 200 + 140 = 480). Dark modules are 0 and
                // light ones 255.
                yuv[(140 + y) * 480 + 140 + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to the frame's own 480 by 480 size, so the view reads the bytes
        // with the right width and height.
        parameters.setPreviewSize(480, 480);
        camera.setParameters(parameters);
        ((QrCodeScannerView) activity.findViewById(R.id.qrcode_scanner_view)).onPreviewFrame(yuv, camera);
        camera.release();
    }

    private static CaptureActivity openScanner() {
        // This extra value selects a scan of device information.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("scan_device_qrcode_type", "scan_device_info");
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    @Test
    public void scannedDevicesAreChosenAndAdded() throws Exception {
        CaptureActivity capture = openScanner();
        // A nonzero width shows the left button was laid out.
        assertTrue(capture.findViewById(R.id.capture_left_button).getWidth() > 0);
        scan(capture, code(""));
        // After a good scan the scanner starts the result screen; that intent is used to build
        // ScanResultActivity.
        Intent result = shadowOf(capture).getNextStartedActivity();
        ScanResultActivity list = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();

        // The header's right button is pressed before adding, and the count then reads "(2)".
        list.findViewById(R.id.base_right_button).performClick();
        assertEquals("(2)", ((TextView) list.findViewById(R.id.tv_scan_result_num)).getText().toString());
        list.findViewById(R.id.ll_scan_result_add).performClick();
        // The add runs in the background, so the test waits for its toast.
        DeviceTests.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.kAddFinished), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DeviceManager.getInstance().getDeviceCount());
        // The Store device is second in the code and is stored second.
        assertEquals("NVR32C0420170303CCRR300000003", DeviceManager.getInstance().getDevices().get(1).getSerial());

        // the same code again: both are stored already, so none is added and the note says so
        capture = openScanner();
        scan(capture, code(""));
        list = Robolectric.buildActivity(ScanResultActivity.class, shadowOf(capture).getNextStartedActivity()).setup().get();
        list.findViewById(R.id.base_right_button).performClick();
        list.findViewById(R.id.ll_scan_result_add).performClick();
        // Both devices are already stored, so the toast adds the kAddFailForSomeDevice note, and
        // the count stays at 2.
        assertEquals(app.getString(R.string.kAddFinished) + " (" + app.getString(R.string.kAddFailForSomeDevice) + ")",
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, DeviceManager.getInstance().getDeviceCount());
    }

    @Test
    public void aLockedCodeNeedsItsPassword() throws Exception {
        CaptureActivity capture = openScanner();
        // A code locked with 4321 opens a password dialog before any result screen.
        scan(capture, code("4321"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView password = dialog.findViewById(R.id.edit_text);
        // A wrong password leaves the dialog open and shows kErrorApplicationPasswordWrong in its
        // hint.
        password.setText("1234");
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        assertEquals(app.getString(R.string.kErrorApplicationPasswordWrong),
                ((TextView) dialog.findViewById(R.id.text_view_hint)).getText().toString());

        password.setText("4321");
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        // With the right password, the started intent carries both devices in its scanlist extra.
        List<?> devices = (List<?>) shadowOf(capture).getNextStartedActivity().getSerializableExtra("scanlist");
        assertEquals(2, devices.size());
    }

    /** A picture picked from a gallery that gives no file for it is reported as unreadable. */
    @Test
    public void aPickedPictureWithoutAFileIsReported() throws Exception {
        CaptureActivity capture = openScanner();
        // The right button starts a picture pick. The result comes back with a content URI on an
        // authority that has no provider.
        capture.findViewById(R.id.capture_right_button).performClick();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.gallery/pictures/1")));
        // The failure toast may appear later, so the test uses await instead of reading the toast
        // at once.
        DeviceTests.await(() -> app.getString(R.string.kLoadQRCodeFail).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The picture picked in the media documents of a gallery is found by its own id among the others; a download named by its path gives that path. */
    @Test
    public void aPickedMediaDocumentGivesItsOwnFile() {
        // Pictures stands in for the "media" authority, which the media document lookup queries.
        Robolectric.setupContentProvider(Pictures.class, "media");
        // Each authority is registered as answering DocumentsContract.PROVIDER_INTERFACE, which is
        // what makes the platform treat these URIs as document URIs.
        for (String authority : new String[]{"com.android.providers.media.documents", "com.android.providers.downloads.documents"}) {
            ResolveInfo documents = new ResolveInfo();
            documents.providerInfo = new ProviderInfo();
            documents.providerInfo.authority = authority;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        }
        // The document id image:2 is looked up by _id 2, which is row 2, code.png; holiday.png in
        // row 1 is skipped.
        assertEquals("/sdcard/DCIM/code.png", UriPathUtils.getPath(app,
                Uri.parse("content://com.android.providers.media.documents/document/image%3A2")));
        // The id raw:/sdcard/Download/code.png already holds the path, so that path is returned.
        assertEquals("/sdcard/Download/code.png", UriPathUtils.getPath(app,
                Uri.parse("content://com.android.providers.downloads.documents/document/raw%3A%2Fsdcard%2FDownload%2Fcode.png")));
    }

    /** A gallery's picture table: row 1 another picture, row 2 the picked one. */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the columns that were asked for and puts one value in each row, so
            // it expects a projection of a single column.
            MatrixCursor cursor = new MatrixCursor(projection);
            String[] paths = {"/sdcard/DCIM/holiday.png", "/sdcard/DCIM/code.png"};
            for (int id = 1; id <= paths.length; id++) {
                // With the selection "_id=?" only the row whose id equals args[0] is kept; with
                // any other selection both rows come back. For example, args {"2"} gives only
                // code.png, while a lookup that ignores the id would get holiday.png first.
                if (!"_id=?".equals(selection) || args[0].equals(String.valueOf(id))) {
                    cursor.addRow(new Object[]{paths[id - 1]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
