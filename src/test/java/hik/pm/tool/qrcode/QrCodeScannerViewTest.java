/*
 * Feeds QrCodeScannerView.onPreviewFrame directly with 320x320 frames built in memory in a YUV
 * 4:2:0 layout. A blank white frame must produce no callback, while a frame holding a
 * ZXing-encoded QR code reaches onScanResult. The listener's return value decides whether results
 * keep coming: false lets the next frame report again and true stops reporting. So three identical
 * frames give exactly two results. The Camera passed with each frame is set to the same 320x320
 * preview size.
 */
package hik.pm.tool.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QrCodeScannerViewTest {

    // Y plane from the matrix (dark modules black), then a neutral UV plane.
    private static byte[] toYuv(BitMatrix matrix) {
        // The array holds w*h luma bytes plus w*h/2 chroma bytes; for 320x320 that is 102400 +
        // 51200 = 153600. Filling everything with 128 first leaves the chroma neutral, and each
        // module then sets its luma byte to 0 when dark or 255 when light.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        byte[] yuv = new byte[w * h * 3 / 2];
        Arrays.fill(yuv, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // (byte) 255 is -1 as a signed Java byte, but it reads as 255 when the frame is
                // treated as unsigned luma.
                yuv[y * w + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return yuv;
    }

    @Test
    public void previewFrameWithQrCodeReachesListenerUntilItTakesTheResult() throws Exception {
        final List<String> results = new ArrayList<>();
        QrCodeScannerView view = new QrCodeScannerView(RuntimeEnvironment.getApplication());
        view.setOnScanResultListener(new QrCodeScannerView.OnScanResultListener() {
            @Override
            public void onScanAreaChanged(Rect rect) {
            }

            @Override
            public void onScanError(QrCodeScannerView.ScanError error) {
            }

            @Override
            public boolean onScanResult(String result) {
                results.add(result);
                // the first result is ignored, the second one taken
                return results.size() == 2;
            }
        });
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(320, 320);
        camera.setParameters(parameters);
        byte[] frame = toYuv(new QRCodeWriter().encode("DS-2CD2T45-I5 D12345678", BarcodeFormat.QR_CODE, 320, 320));

        // Every byte is 255, so the frame holds no code and the listener must not be called.
        byte[] blank = new byte[320 * 320 * 3 / 2];
        Arrays.fill(blank, (byte) 255);
        view.onPreviewFrame(blank, camera);
        assertTrue(results.isEmpty());

        view.onPreviewFrame(frame, camera);
        // After the first frame the listener returns false, so the second frame still reports; it
        // returns true on the second, and the third frame adds nothing.
        view.onPreviewFrame(frame, camera);
        view.onPreviewFrame(frame, camera);
        assertEquals(Arrays.asList("DS-2CD2T45-I5 D12345678", "DS-2CD2T45-I5 D12345678"), results);
        camera.release();
    }
}
