/*
 * Tests WiFiQRGenrateActivity. The Generate button is enabled only once the fields the chosen
 * encryption type needs are filled. Two tests click Generate, take the bitmap from the QR
 * ImageView and decode it with ZXing to check the payload: exact text in one, the parsed Wi-Fi
 * password in the other. The third switches the type to none through its popup and checks that the
 * name alone is enough.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.control.dialog.LayoutSizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi QR code carries the network's type, name and password; Generate waits for what the type needs. */
@RunWith(RobolectricTestRunner.class)
public class WiFiQRGenrateActivityTest {

    @Test
    public void generatesTheWifiQrCode() throws Exception {
        WiFiQRGenrateActivity activity = Robolectric.buildActivity(WiFiQRGenrateActivity.class).setup().get();
        // Called before Generate, as in the other test that decodes the code.
        LayoutSizer.updateLayoutMetrics(activity, false);
        ((EditText) activity.findViewById(R.id.wifi_name_edittext)).setText(" Office ");
        // With the default type, a name alone leaves Generate disabled, and a password enables it.
        assertFalse(activity.findViewById(R.id.wifi_generate_textview).isEnabled());
        ((EditText) activity.findViewById(R.id.wifi_password_edittext)).setText("secret1");
        assertTrue(activity.findViewById(R.id.wifi_generate_textview).isEnabled());

        activity.findViewById(R.id.wifi_generate_textview).performClick();
        // The QR image is read back as the bitmap of the ImageView's BitmapDrawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the pixels row by row into one array, the input RGBLuminanceSource takes.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The default type is WEP, the name is trimmed from " Office ", and the payload ends in
        // ";;".
        assertEquals("WIFI:T:WEP;S:Office;P:secret1;;", text);
    }

    @Test
    public void aPasswordWithASemicolonIsScannedWhole() throws Exception {
        WiFiQRGenrateActivity activity = Robolectric.buildActivity(WiFiQRGenrateActivity.class).setup().get();
        LayoutSizer.updateLayoutMetrics(activity, false);
        ((EditText) activity.findViewById(R.id.wifi_name_edittext)).setText("Office");
        ((EditText) activity.findViewById(R.id.wifi_password_edittext)).setText("sec;ret1");
        activity.findViewById(R.id.wifi_generate_textview).performClick();

        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ResultParser reads the WIFI payload and unescapes it. Getting the password back whole
        // means its semicolon was escaped in the code and not taken as a field end.
        WifiParsedResult wifi = (WifiParsedResult) ResultParser.parseResult(new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))));
        assertEquals("sec;ret1", wifi.getPassword());
    }

    @Test
    public void openNetworkNeedsNoPassword() {
        WiFiQRGenrateActivity activity = Robolectric.buildActivity(WiFiQRGenrateActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.wifi_name_edittext)).setText("Guest");
        assertFalse(activity.findViewById(R.id.wifi_generate_textview).isEnabled());
        // Tapping the row opens a popup, and its none option is chosen.
        activity.findViewById(R.id.encryption_type_tablerow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.encryption_type_none_layout).performClick();
        // With no encryption, the password field is disabled and the name alone enables Generate.
        assertFalse(activity.findViewById(R.id.wifi_password_edittext).isEnabled());
        assertTrue(activity.findViewById(R.id.wifi_generate_textview).isEnabled());
    }
}
