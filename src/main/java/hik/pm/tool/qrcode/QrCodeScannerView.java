/*
 * A SurfaceView that runs the camera preview while its surface exists and scans each frame for a
 * QR code. onSizeChanged fixes a square scan area in view pixels. decode scales that area into
 * preview-frame pixels and reads only that part. Camera lifetime follows the surface callbacks,
 * and errors and results go to one listener. A single scanning flag ends decoding after the first
 * accepted result; nothing shown sets it back.
 */
package hik.pm.tool.qrcode;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Camera preview that decodes QR codes inside a centred square scan area. Each decoded text goes
 * to the listener; scanning goes on until the listener returns true for a result.
 */
public class QrCodeScannerView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * toString returns the Chinese message, so printing an error shows that text rather than the
     * constant name.
     */
    public enum ScanError {
        CAMERA_OPEN_FAILED("相机打开失败"),
        PREVIEW_FAILED("相机预览失败");

        private final String message;

        ScanError(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    public interface OnScanResultListener {
        void onScanAreaChanged(Rect rect);

        void onScanError(ScanError error);

        /**
         * @return true when the result is taken and scanning should stop
         */
        boolean onScanResult(String result);
    }

    /**
     * Hinted once in the constructor; decode relies on decodeWithState keeping these hints, which
     * plain decode(BinaryBitmap) would clear.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Rect scanArea = new Rect();
    private OnScanResultListener listener;
    private Camera camera;
    private boolean scanning = true;

    public QrCodeScannerView(Context context) {
        this(context, null);
    }

    public QrCodeScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrCodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        getHolder().addCallback(this);
    }

    public void setOnScanResultListener(OnScanResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 扫描框为居中的正方形，边长取较短边的 2/3
        int side = Math.min(w, h) * 2 / 3;
        // Example: a 1080x1920 view gives side 720 and the rect (180, 600, 900, 1320).
        scanArea.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        if (listener != null) {
            // Passes a copy, so the listener cannot move the rect that decode reads.
            listener.onScanAreaChanged(new Rect(scanArea));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns null when there is no back camera and throws when it is in use,
            // so both cases end in CAMERA_OPEN_FAILED.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            reportError(ScanError.CAMERA_OPEN_FAILED);
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // The camera stays open after a preview failure and is released only when the surface
            // is destroyed.
            reportError(ScanError.PREVIEW_FAILED);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared first so no frame arrives on a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames arrive on the thread that opened the camera, and a null listener skips decoding
        // entirely.
        if (!scanning || data == null || listener == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        // A result the listener declines keeps scanning on, so the same code can be reported again
        // on later frames.
        if (text != null && listener.onScanResult(text)) {
            scanning = false;
        }
    }

    /**
     * Decodes the part of a YUV preview frame under the scan area; the whole frame when the view
     * has no size yet. Returns null when no QR code is found.
     */
    String decode(byte[] yuv, int width, int height) {
        // Example: scan area (180, 600, 900, 1320) in a 1080x1920 view over a 720x1280 frame gives
        // left 120, top 400, crop 480x480.
        int left = 0;
        int top = 0;
        int cropWidth = width;
        int cropHeight = height;
        // Without a measured view the whole frame is decoded.
        if (getWidth() > 0 && getHeight() > 0 && !scanArea.isEmpty()) {
            left = scanArea.left * width / getWidth();
            top = scanArea.top * height / getHeight();
            cropWidth = scanArea.width() * width / getWidth();
            cropHeight = scanArea.height() * height / getHeight();
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height,
                left, top, cropWidth, cropHeight, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset runs on success and failure alike, clearing reader state before the next
            // frame.
            reader.reset();
        }
    }

    private void reportError(ScanError error) {
        if (listener != null) {
            listener.onScanError(error);
        }
    }
}
